package com.vc.launcher.process.windows

import com.sun.jna.Pointer
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinDef
import com.vc.launcher.jvm.JvmOsPlatform
import com.vc.launcher.jvm.isWindows

/**
 * Best-effort Win32 restore/focus for an already-visible Launcher window during second-instance activation.
 *
 * Uses the owner window HWND sent over loopback IPC when present; otherwise falls back to a title lookup
 * via [User32.FindWindow].
 */
internal object JvmLauncherExistingInstanceWindowActivator {
    fun tryRevealExistingLauncherWindow(
        windowHandleOrNull: Long?,
        windowTitle: String,
    ): Boolean {
        if (!JvmOsPlatform.current().isWindows()) return false

        // A zero handle is treated as absent, so a title lookup is used instead.
        val fromIpc = windowHandleOrNull?.takeIf { it != 0L }
        // A handle that fails to reveal still falls through to the title lookup.
        if (fromIpc != null && tryRevealByHandle(fromIpc)) return true

        return tryRevealByTitle(windowTitle)
    }

    private fun tryRevealByHandle(windowHandle: Long): Boolean {
        val hwnd = WinDef.HWND(Pointer(windowHandle))
        // A stale handle that names no window fails, so the title lookup runs; a live one gives
        // true once both calls are made, even if Windows refuses to move focus.
        if (hwnd.pointer == null || !User32.INSTANCE.IsWindow(hwnd)) return false

        User32.INSTANCE.ShowWindow(hwnd, User32.SW_RESTORE)
        User32.INSTANCE.SetForegroundWindow(hwnd)
        return true
    }

    private fun tryRevealByTitle(windowTitle: String): Boolean {
        val trimmedTitle = windowTitle.trim()
        // A blank title would match no specific window, so the lookup is skipped.
        if (trimmedTitle.isEmpty()) return false

        // Matches only an exact top-level window title with any class.
        val hwnd = User32.INSTANCE.FindWindow(null, trimmedTitle) ?: return false
        if (hwnd.pointer == null) return false

        User32.INSTANCE.ShowWindow(hwnd, User32.SW_RESTORE)
        User32.INSTANCE.SetForegroundWindow(hwnd)
        return true
    }
}
