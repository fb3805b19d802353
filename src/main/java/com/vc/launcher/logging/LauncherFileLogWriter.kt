/*
 * Formats each Kermit log call as one timestamped entry with severity and tag, plus a stack trace
 * when a throwable is given, and appends it to a single file. Each call creates the directory
 * again if it is missing, so the file can be deleted while the app runs and will be recreated on
 * the next log.
 */
package com.vc.launcher.logging

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity
import com.vc.launcher.branding.LauncherApplicationMetadata
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Kermit writer that appends plain-text lines to [fileName] under [logDirectory]
 * (by default `~/.vc-launcher/launcher.log`). Write failures are ignored.
 */
class LauncherFileLogWriter(
    private val logDirectory: Path = defaultLogDirectory(),
    private val fileName: String = LauncherApplicationMetadata.WINDOWS_LAUNCHER_LOG_FILE_NAME,
) : LogWriter() {
    override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
        runCatching {
            Files.createDirectories(logDirectory)
            val path = logDirectory.resolve(fileName)
            val line = buildString {
                append(ZonedDateTime.now().format(TIMESTAMP_FORMATTER))
                // Produces lines like "<timestamp> [Warn] Updater: message". The severity is
                // printed through its toString.
                append(" [")
                append(severity)
                append("] ")
                append(tag)
                append(": ")
                append(message)
                // The stack trace follows on its own lines, so one entry can span several lines of
                // the file.
                if (throwable != null) {
                    append(System.lineSeparator())
                    append(throwable.stackTraceToString())
                }
                append(System.lineSeparator())
            }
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

    companion object {
        private val TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS z")
        /**
         * Held in the companion, so all instances in this process share one lock, including
         * instances that write to different directories.
         */
        private val WRITE_LOCK = Any()

        fun defaultLogDirectory(): Path =
            Paths.get(System.getProperty("user.home"), LOG_DIRECTORY_SEGMENT)

        private const val LOG_DIRECTORY_SEGMENT = ".vc-launcher"
    }
}
