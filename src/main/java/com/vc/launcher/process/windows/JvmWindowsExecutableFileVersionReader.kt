/*
 * Reads an executable's file version as major.minor.revision, and logs and returns null when the
 * version data cannot be read.
 */
package com.vc.launcher.process.windows

import com.sun.jna.platform.win32.VersionUtil
import com.vc.launcher.logging.LauncherLogger

/**
 * JVM (Windows) implementation of [WindowsExecutableFileVersionReader] via JNA [VersionUtil].
 */
object JvmWindowsExecutableFileVersionReader : WindowsExecutableFileVersionReader {
    private const val LOG_TAG = "WindowsExecutableFileVersionReader"

    override fun readFileVersionOrNull(executableAbsolutePath: String): String? =
        runCatching {
            // Only three fields are joined, so a result always has two dots; any exception thrown
            // here is logged and turned into null.
            val info = VersionUtil.getFileVersionInfo(executableAbsolutePath)
            "${info.fileVersionMajor}.${info.fileVersionMinor}.${info.fileVersionRevision}"
        }.onFailure { error ->
            LauncherLogger.d(LOG_TAG) {
                "Failed to read file version for $executableAbsolutePath (${error::class.simpleName})"
            }
        }.getOrNull()
}
