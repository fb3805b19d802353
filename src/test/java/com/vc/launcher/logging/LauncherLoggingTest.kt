/*
 * Covers the launcher's logging: install() with no environment settings writes warnings and above
 * to .vc-launcher/launcher.log, the level and the file switch are parsed from environment strings,
 * LauncherFileLogWriter appends entries with stack traces, and the store and navigation loggers
 * skip building messages while debug logging is off.
 */
package com.vc.launcher.logging

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import co.touchlab.kermit.platformLogWriter
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.test.fail
import org.junit.jupiter.api.io.TempDir
import pro.respawn.flowmvi.logging.StoreLogLevel

class LauncherLoggingTest {
    @TempDir
    lateinit var home: Path

    @Test
    fun `install with no environment logs warnings and above to launcher log under the home folder`() {
        val savedHome = System.getProperty("user.home")
        System.setProperty("user.home", home.toString())
        try {
            LauncherLoggingJvm.install()
            LauncherLogger.i("Tag") { "dropped" }
            LauncherLogger.w("Tag") { "kept" }
        } finally {
            System.setProperty("user.home", savedHome)
            // install() replaces Kermit's global writers and minimum severity, so both are reset
            // to the platform writer at Verbose for the tests that follow.
            Logger.setLogWriters(platformLogWriter())
            Logger.setMinSeverity(Severity.Verbose)
        }

        val log = Files.readString(home.resolve(".vc-launcher/launcher.log"))
        // Only the info line is below the Warn threshold, so the file ends with the warning in the
        // [Severity] Tag: message form.
        assertTrue(log.trimEnd().endsWith("[Warn] Tag: kept"), log)
        assertFalse("dropped" in log)
    }

    @Test
    fun `log level is parsed from the environment value`() {
        // Parsing trims and ignores case, accepts warning as Warn and OFF as None, and returns
        // null for unknown, blank or absent values.
        assertEquals(LauncherLogLevel.Debug, LauncherLogLevel.fromEnvValue(" DeBug "))
        assertEquals(LauncherLogLevel.Warn, LauncherLogLevel.fromEnvValue("warning"))
        assertEquals(LauncherLogLevel.None, LauncherLogLevel.fromEnvValue("OFF"))
        assertNull(LauncherLogLevel.fromEnvValue("loud"))
        assertNull(LauncherLogLevel.fromEnvValue("  "))
        assertNull(LauncherLogLevel.fromEnvValue(null))
    }

    @Test
    fun `only verbose and debug count as debug, and none maps to assert`() {
        assertTrue(LauncherLogLevel.Verbose.isAtLeastDebug())
        assertTrue(LauncherLogLevel.Debug.isAtLeastDebug())
        assertFalse(LauncherLogLevel.Info.isAtLeastDebug())
        assertEquals(Severity.Warn, LauncherLogLevel.Warn.toKermitSeverity())
        // None maps to Assert, Kermit's highest severity, so only assert-level entries would still
        // pass.
        assertEquals(Severity.Assert, LauncherLogLevel.None.toKermitSeverity())
    }

    @Test
    fun `log file is disabled only by 0, false or no`() {
        // Only 0, false and no, trimmed and in any case, turn the file off; blank or missing
        // values leave it on.
        assertTrue(isLauncherLogFileDisabledByEnvironmentValue("0"))
        assertTrue(isLauncherLogFileDisabledByEnvironmentValue(" FALSE "))
        assertTrue(isLauncherLogFileDisabledByEnvironmentValue("No"))
        assertFalse(isLauncherLogFileDisabledByEnvironmentValue("1"))
        assertFalse(isLauncherLogFileDisabledByEnvironmentValue(" "))
        assertFalse(isLauncherLogFileDisabledByEnvironmentValue(null))
    }

    @Test
    fun `file writer appends the entry and the stack trace`() {
        val writer = LauncherFileLogWriter(logDirectory = home.resolve("logs"))

        writer.log(Severity.Warn, "first", "Tag", null)
        writer.log(Severity.Error, "second", "Tag", IllegalStateException("boom"))

        val lines = Files.readAllLines(home.resolve("logs/launcher.log"))
        assertTrue(lines[0].endsWith(" [Warn] Tag: first"), lines[0])
        assertTrue(lines[1].endsWith(" [Error] Tag: second"), lines[1])
        // The throwable follows its entry as a standard stack trace: the exception line, then
        // indented at frames.
        assertEquals("java.lang.IllegalStateException: boom", lines[2])
        assertTrue(lines[3].trimStart().startsWith("at "), lines[3])
    }

    @Test
    fun `store and navigation logging build no message while debug logging is off`() {
        // Both message lambdas call fail(), so the test passes only if neither logger ever invokes
        // them.
        LauncherStoreLogger().log(StoreLogLevel.Error, "Store") { fail("store message built") }
        DecomposeNavigationLog.d("Navigation") { fail("navigation message built") }
    }
}
