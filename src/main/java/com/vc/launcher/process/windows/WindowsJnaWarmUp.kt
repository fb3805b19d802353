package com.vc.launcher.process.windows

import com.sun.jna.platform.win32.Advapi32
import com.sun.jna.platform.win32.Shell32
import com.vc.launcher.jvm.JvmOsPlatform
import com.vc.launcher.jvm.isWindows
import com.vc.launcher.logging.LauncherLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Loads the Kernel32, Advapi32 and Shell32 JNA bindings once on Windows; a failure is logged
 * and clears the flag so a later call can retry.
 */
internal object WindowsJnaWarmUp {

    private const val LOG_TAG = "WindowsJnaWarmUp"
    private const val WINDOWS_DIRECTORY_BUFFER_SIZE = 261

    private val warmedUp = AtomicBoolean(false)

    fun warmUpIfWindows() {
        if (!JvmOsPlatform.current().isWindows()) {
            return
        }

        // Only the first caller to flip the flag does the loading; concurrent callers return at
        // once, even before loading finishes.
        if (!warmedUp.compareAndSet(false, true)) {
            return
        }

        runCatching {
            // The directory result is ignored; the call only forces the Kernel32 binding to load.
            val buffer = CharArray(WINDOWS_DIRECTORY_BUFFER_SIZE)
            Kernel32WindowsDirectory.INSTANCE.GetWindowsDirectoryW(buffer, buffer.size)
            // Touching `INSTANCE` loads the binding; a load error lands in `onFailure`.
            Advapi32.INSTANCE
            Shell32.INSTANCE
        }.onFailure { error ->
            warmedUp.set(false)
            LauncherLogger.w(LOG_TAG) { "JNA warm-up failed (non-fatal): ${error.message}" }
        }
    }

    internal fun resetForTesting() {
        warmedUp.set(false)
    }
}
