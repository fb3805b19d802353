/*
 * Binds the kernel32 GetOEMCP function through JNA so callers can read the OEM code page number as
 * an Int. The library loads when INSTANCE is first initialized.
 */
package com.vc.launcher.process.windows

import com.sun.jna.Native
import com.sun.jna.win32.StdCallLibrary
import com.sun.jna.win32.W32APIOptions

/**
 * Тонкая привязка к Win32 **Kernel32** для [GetOEMCP].
 */
internal interface Kernel32OemCodePage : StdCallLibrary {
    fun GetOEMCP(): Int

    companion object {
        val INSTANCE: Kernel32OemCodePage = Native.load(
            "kernel32",
            Kernel32OemCodePage::class.java,
            W32APIOptions.UNICODE_OPTIONS,
        )
    }
}
