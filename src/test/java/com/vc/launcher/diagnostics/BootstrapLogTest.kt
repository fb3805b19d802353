/*
 * Checks the bootstrap diagnostic log: appendBootstrap adds timestamped lines to
 * .vc-launcher/bootstrap.log under user.home, and LauncherBootstrapStageLog formats stage enter
 * and exit lines with an optional detail after a dash.
 */
package com.vc.launcher.diagnostics

import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class BootstrapLogTest {
    @TempDir
    lateinit var home: Path

    @Test
    fun `bootstrap lines are appended with a timestamp to bootstrap log under the home folder`() {
        val savedHome = System.getProperty("user.home")
        // user.home points at the temp folder so the log lands there; finally restores it even
        // when an append throws.
        System.setProperty("user.home", home.toString())
        try {
            JvmLauncherUserDiagnosticLog.appendBootstrap("first")
            JvmLauncherUserDiagnosticLog.appendBootstrap("second")
        } finally {
            System.setProperty("user.home", savedHome)
        }

        val lines = Files.readAllLines(home.resolve(".vc-launcher/bootstrap.log"))
        assertEquals(2, lines.size)
        // Each line must be a date, a time with milliseconds, one token without spaces, then the
        // message.
        assertTrue(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3} \S+ second""").matches(lines[1]), lines[1])
    }

    @Test
    fun `stage lines carry the log key and an optional detail`() {
        assertEquals(
            "[stage=single_instance_gate] enter",
            LauncherBootstrapStageLog.enter(LauncherBootstrapStage.SingleInstanceGate),
        )
        assertEquals(
            "[stage=jna_warm_up] enter — retry",
            LauncherBootstrapStageLog.enter(LauncherBootstrapStage.JnaWarmUp, "retry"),
        )
        // Stage keys are snake_case, so HkcuRepair becomes hkcu_repair; with no detail the line
        // ends at enter or exit.
        assertEquals("[stage=hkcu_repair] exit", LauncherBootstrapStageLog.exit(LauncherBootstrapStage.HkcuRepair))
        assertEquals(
            "[stage=elevation_probe] exit — elevated=false",
            LauncherBootstrapStageLog.exit(LauncherBootstrapStage.ElevationProbe, "elevated=false"),
        )
    }
}
