package com.vc.launcher.process.windows

/**
 * Reads `FileVersion` from a Windows executable’s version resource.
 */
internal interface WindowsExecutableFileVersionReader {
    /**
     * Returns null when no `FileVersion` can be read from that path.
     */
    fun readFileVersionOrNull(executableAbsolutePath: String): String?
}
