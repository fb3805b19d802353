/*
 * Writes timestamped diagnostic lines straight to a file under the user's home directory, separate
 * from the Kermit file writer. Both public entry points feed appendToLogFile, which creates the
 * directory, builds one line and appends it under a lock. The single-instance path first checks an
 * environment flag and adds a tag prefix. runCatching swallows every failure, so callers never see
 * an exception.
 */
package com.vc.launcher.diagnostics

import com.vc.launcher.branding.LauncherApplicationMetadata
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Appends lines straight to `~/.vc-launcher/bootstrap.log`, without going through any log writers.
 * Write failures are ignored.
 */
object JvmLauncherUserDiagnosticLog {
    private const val SINGLE_INSTANCE_DIRECTORY_NAME = ".vc-launcher"
    private const val SINGLE_INSTANCE_DEBUG_ENV_NAME = "VC_LAUNCHER_DEBUG_SINGLE_INSTANCE"
    private val TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS z")
    /**
     * Serializes appends from threads in this process so that two lines cannot interleave in the
     * file.
     */
    private val WRITE_LOCK = Any()

    fun appendBootstrap(message: String) {
        appendToLogFile(message)
    }

    /**
     * Optional single-instance trace; enable with `VC_LAUNCHER_DEBUG_SINGLE_INSTANCE=1` (or `true`).
     */
    fun appendSingleInstanceIfDebugEnabled(message: String) {
        if (!isSingleInstanceDebugEnabled()) return
        appendToLogFile("[VcLauncherSingleInstance] $message")
    }

    private fun isSingleInstanceDebugEnabled(): Boolean {
        val raw = System.getenv(SINGLE_INSTANCE_DEBUG_ENV_NAME)?.trim().orEmpty()
        // An unset or whitespace-only value counts as off. For example, " TRUE " trims to "TRUE"
        // and turns tracing on, while "yes" or "2" leave it off.
        if (raw.isEmpty()) return false
        return raw == "1" || raw.equals("true", ignoreCase = true)
    }

    private fun appendToLogFile(message: String) {
        runCatching {
            val directory = logDirectory()
            Files.createDirectories(directory)
            val path = directory.resolve(LauncherApplicationMetadata.WINDOWS_BOOTSTRAP_LOG_FILE_NAME)
            val line = buildString {
                append(ZonedDateTime.now().format(TIMESTAMP_FORMATTER))
                append(' ')
                append(message)
                append(System.lineSeparator())
            }
            // Only the write is locked and the timestamp is taken before it, so when threads
            // contend, lines can land slightly out of timestamp order.
            synchronized(WRITE_LOCK) {
                Files.writeString(
                    path,
                    line,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE,
                    StandardOpenOption.APPEND,
                )
            }
        }
    }

    private fun logDirectory(): Path =
        Paths.get(System.getProperty("user.home"), SINGLE_INSTANCE_DIRECTORY_NAME)
}
