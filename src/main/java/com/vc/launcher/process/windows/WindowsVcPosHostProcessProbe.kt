package com.vc.launcher.process.windows

import com.vc.launcher.branding.LauncherApplicationMetadata
import com.vc.launcher.jvm.JvmOsPlatform
import com.vc.launcher.jvm.isWindows
import java.nio.file.Paths

/** Detects a running `VC POS.exe` host on Windows. */
object WindowsVcPosHostProcessProbe {

    /**
     * Returns `true` when any live process's executable file name equals `VC POS.exe`
     * (ignoring case). Always `false` when not running on Windows.
     */
    fun isVcPosHostProcessRunning(): Boolean {
        if (!JvmOsPlatform.current().isWindows()) {
            return false
        }
        val imageName = LauncherApplicationMetadata.VC_POS_HOST_WINDOWS_EXECUTABLE_IMAGE_NAME
        return ProcessHandle.allProcesses().anyMatch { handle ->
            if (!handle.isAlive) {
                // Processes that exit during the scan are skipped.
                return@anyMatch false
            }
            // Processes whose executable path cannot be read yield an empty string, which never
            // matches.
            val cmd = handle.info().command().orElse("")
            commandLineMatchesVcPosHostImage(cmd, imageName)
        }
    }

    /** Whether the file name of [command] equals [imageName], ignoring case. */
    internal fun commandLineMatchesVcPosHostImage(command: String, imageName: String): Boolean {
        val trimmed = command.trim()
        if (trimmed.isEmpty()) {
            return false
        }
        // Only the last path element is compared, so any install directory matches, and a bare "VC
        // POS.exe" has itself as file name.
        val base = Paths.get(trimmed).fileName.toString()
        return base.equals(imageName, ignoreCase = true)
    }
}
