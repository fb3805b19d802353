package com.vc.launcher.process.windows

import java.io.File

/**
 * Apply detached stdio policy to the child: discard child stdout/stderr;
 * read stdin from [WINDOWS_NULL_DEVICE_PATH].
 */
internal object WindowsDetachedStdioRedirects {

    private const val WINDOWS_NULL_DEVICE_PATH = "NUL"

    /**
     * Returns the same builder after setting all three redirects, so calls can keep chaining.
     */
    fun applyDetachedStdioRedirects(processBuilder: ProcessBuilder): ProcessBuilder =
        processBuilder
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .redirectInput(resolveDetachedStdinRedirect())

    /**
     * A stdin redirect from the `NUL` device gives the child immediate end-of-input instead of a
     * pipe nobody writes to.
     */
    private fun resolveDetachedStdinRedirect(): ProcessBuilder.Redirect =
        ProcessBuilder.Redirect.from(File(WINDOWS_NULL_DEVICE_PATH))
}
