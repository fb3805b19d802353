/*
 * Reads whether the current process token is elevated: it opens the token with query access, asks
 * for TokenElevation, and maps each Win32 failure to its own result carrying GetLastError.
 */
package com.vc.launcher.process.windows

import com.sun.jna.Native
import com.sun.jna.platform.win32.Advapi32
import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.WinNT
import com.sun.jna.ptr.IntByReference

/** JNA Win32 implementation — single bridge from [WindowsProcessElevationProbe] to token APIs. */
internal object JnaWindowsProcessTokenElevationApi : WindowsProcessTokenElevationApi {
    override fun readTokenElevation(): WindowsTokenElevationRead {
        val token = WinNT.HANDLEByReference()
        if (!Advapi32.INSTANCE.OpenProcessToken(
                Kernel32.INSTANCE.GetCurrentProcess(),
                WinNT.TOKEN_QUERY,
                token,
            )
        ) {
            // The last error is read right after the failed call, before any other native call
            // could overwrite it.
            return WindowsTokenElevationRead.OpenProcessTokenFailed(Native.getLastError())
        }
        try {
            val elevation = WinNT.TOKEN_ELEVATION()
            val returnLength = IntByReference()
            val queried = Advapi32.INSTANCE.GetTokenInformation(
                token.value,
                WinNT.TOKEN_INFORMATION_CLASS.TokenElevation,
                elevation,
                elevation.size(),
                returnLength,
            )
            return if (!queried) {
                WindowsTokenElevationRead.GetTokenInformationFailed(Native.getLastError())
            } else {
                WindowsTokenElevationRead.Success(elevation.TokenIsElevated != 0)
            }
        } finally {
            // Runs after both a successful and a failed query, so a token that was opened is
            // closed before returning.
            Kernel32.INSTANCE.CloseHandle(token.value)
        }
    }
}
