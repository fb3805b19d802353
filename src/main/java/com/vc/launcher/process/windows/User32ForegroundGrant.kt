/*
 * Binds user32 AllowSetForegroundWindow through JNA with default options. It takes the target
 * process id as a DWORD and returns the Win32 success flag as a Boolean.
 */
package com.vc.launcher.process.windows

import com.sun.jna.Native
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.win32.StdCallLibrary
import com.sun.jna.win32.W32APIOptions

/** Привязка к user32 для [AllowSetForegroundWindow]. */
internal interface User32ForegroundGrant : StdCallLibrary {
    fun AllowSetForegroundWindow(dwProcessId: WinDef.DWORD): Boolean

    companion object {
        val INSTANCE: User32ForegroundGrant = Native.load(
            "user32",
            User32ForegroundGrant::class.java,
            W32APIOptions.DEFAULT_OPTIONS,
        )
    }
}
