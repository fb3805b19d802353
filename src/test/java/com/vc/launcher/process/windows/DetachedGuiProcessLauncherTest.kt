/*
 * Checks how VC POS is launched: the builder runs just the executable from its own folder, sets
 * VCPOS_LAUNCHED_FROM_LAUNCHER to 1, discards output and error and reads input from NUL, and a
 * missing executable is reported as not started.
 */
package com.vc.launcher.process.windows

import java.io.File
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class DetachedGuiProcessLauncherTest {
    @TempDir
    lateinit var installDirectory: Path

    @Test
    fun `VC POS is started detached from its own folder and marked as launched by the launcher`() {
        val executable = installDirectory.resolve("VC POS.exe")

        // configureLaunchProcessBuilder only builds the ProcessBuilder, so its settings can be
        // checked without starting anything.
        val builder = DetachedGuiProcessLauncher.configureLaunchProcessBuilder(executable.toString())

        assertEquals(listOf(executable.toString()), builder.command())
        assertEquals(installDirectory.toFile(), builder.directory())
        assertEquals("1", builder.environment()["VCPOS_LAUNCHED_FROM_LAUNCHER"])
        assertEquals(ProcessBuilder.Redirect.DISCARD, builder.redirectOutput())
        assertEquals(ProcessBuilder.Redirect.DISCARD, builder.redirectError())
        assertEquals(ProcessBuilder.Redirect.from(File("NUL")), builder.redirectInput())
    }

    @Test
    fun `a missing executable is reported as not started`() {
        // With no file at the path both flags are false and no exception escapes.
        assertEquals(
            DetachedGuiLaunchResult(started = false, foregroundGranted = false),
            DetachedGuiProcessLauncher.startExecutable(installDirectory.resolve("VC POS.exe").toString()),
        )
    }
}
