/*
 * Runs the launcher's startup in a fixed order: it installs logging, claims the single-instance
 * role, warms up JNA, starts Koin, probes elevation, starts VC POS if its host process isn't
 * running, then shows the main window on the Swing event thread. Each stage between the gate and
 * the elevation probe is bracketed by enter and exit lines in the bootstrap diagnostic log. A
 * start that doesn't become primary returns right after the gate, and the primary's activation
 * handler brings its window forward instead. The window and the single-instance adapter are shared
 * by that handler, the startup code and the close listener.
 */
package com.vc.launcher

import com.vc.launcher.branding.LauncherApplicationMetadata
import com.vc.launcher.di.foundationJvmModule
import com.vc.launcher.diagnostics.JvmLauncherUserDiagnosticLog
import com.vc.launcher.diagnostics.LauncherBootstrapStage
import com.vc.launcher.diagnostics.LauncherBootstrapStageLog
import com.vc.launcher.logging.LauncherFileLogWriter
import com.vc.launcher.logging.LauncherLogger
import com.vc.launcher.logging.LauncherLoggingJvm
import com.vc.launcher.model.UserSettings
import com.vc.launcher.process.JvmLauncherSingleInstanceAdapter
import com.vc.launcher.process.SingleInstanceActivationResult
import com.vc.launcher.process.VcPosHostProcessProbe
import com.vc.launcher.process.windows.DetachedGuiProcessLauncher
import com.vc.launcher.process.windows.JvmAwtWindowNativeHandleResolver
import com.vc.launcher.process.windows.WindowsJnaWarmUp
import com.vc.launcher.process.windows.WindowsProcessElevationProbe
import java.awt.Frame
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.nio.file.Files
import java.nio.file.Paths
import javax.swing.JFrame
import javax.swing.SwingUtilities
import kotlinx.serialization.json.Json
import org.koin.core.context.startKoin

private const val LOG_TAG = "VcLauncher"
private const val USER_SETTINGS_FILE_NAME = "settings.json"

/** Starts the launcher: logging, single-instance gate, JNA warm-up, Koin, elevation probe, VC POS, main window. */
fun main() {
    // Installed before anything else logs; per the logging test, with no environment settings it
    // writes warnings and above to launcher.log under the home folder.
    LauncherLoggingJvm.install()

    JvmLauncherUserDiagnosticLog.appendBootstrap(
        LauncherBootstrapStageLog.enter(LauncherBootstrapStage.SingleInstanceGate),
    )
    // Declared before the gate so the activation handler can capture it; it is assigned only once
    // this process is known to be primary.
    lateinit var window: JFrame
    val singleInstance = JvmLauncherSingleInstanceAdapter()
    // True when this process took the primary role; the lambda is run by the primary each time
    // another start asks it to activate, and answers with an acknowledgement plus the native
    // window handle when one can be resolved.
    val primary = singleInstance.tryAcquirePrimaryRole {
        // invokeAndWait makes the handler wait until the window is restored and raised on the
        // event thread, so the handle resolved next belongs to a window already in front.
        SwingUtilities.invokeAndWait {
            window.extendedState = Frame.NORMAL
            window.toFront()
        }
        SingleInstanceActivationResult(
            acknowledged = true,
            mainWindowHandleOrNull = JvmAwtWindowNativeHandleResolver.resolveOrNull(window),
        )
    }
    JvmLauncherUserDiagnosticLog.appendBootstrap(
        LauncherBootstrapStageLog.exit(
            LauncherBootstrapStage.SingleInstanceGate,
            if (primary) "primary" else "secondary",
        ),
    )
    // The running launcher has been asked to show itself; activation.port stays, it is the primary's.
    if (!primary) return
    window = JFrame(LauncherApplicationMetadata.DISPLAY_NAME)

    JvmLauncherUserDiagnosticLog.appendBootstrap(LauncherBootstrapStageLog.enter(LauncherBootstrapStage.JnaWarmUp))
    // Per its test, this does nothing off Windows, and a failed load only logs a warning and is
    // tried again on the next call, so startup goes on.
    WindowsJnaWarmUp.warmUpIfWindows()
    JvmLauncherUserDiagnosticLog.appendBootstrap(LauncherBootstrapStageLog.exit(LauncherBootstrapStage.JnaWarmUp))

    // Koin is started only after the gate, so a secondary start never builds the module.
    val koin = startKoin { modules(foundationJvmModule) }.koin
    JvmLauncherUserDiagnosticLog.appendBootstrap(LauncherBootstrapStageLog.enter(LauncherBootstrapStage.ElevationProbe))
    // The result is only logged; per its test the probe answers false when the token can't be
    // read.
    val elevated = koin.get<WindowsProcessElevationProbe>().isCurrentProcessElevated()
    JvmLauncherUserDiagnosticLog.appendBootstrap(
        LauncherBootstrapStageLog.exit(LauncherBootstrapStage.ElevationProbe, "elevated=$elevated"),
    )

    // VC POS is started only when its host process isn't already running; off Windows the probe
    // reports none.
    if (!koin.get<VcPosHostProcessProbe>().isHostProcessRunning()) {
        // Settings sit next to the launcher log; a missing file gives UserSettings(), the same
        // value an empty JSON object decodes to.
        val settingsPath = LauncherFileLogWriter.defaultLogDirectory().resolve(USER_SETTINGS_FILE_NAME)
        val settings =
            if (Files.exists(settingsPath)) {
                Json.decodeFromString<UserSettings>(Files.readString(settingsPath))
            } else {
                UserSettings()
            }
        val installDirectory = settings.applicationInstallDirectoryPath
        // With a null or blank path VC POS is skipped with a warning, but the window still opens.
        if (installDirectory.isNullOrBlank()) {
            LauncherLogger.w(LOG_TAG) { "VC POS not started: no applicationInstallDirectoryPath in $settingsPath" }
        } else {
            val executable =
                Paths.get(installDirectory, LauncherApplicationMetadata.VC_POS_HOST_WINDOWS_EXECUTABLE_IMAGE_NAME)
            // The process is started detached from its own folder; a missing executable comes back
            // as started=false rather than throwing.
            val result = DetachedGuiProcessLauncher.startExecutable(executable.toString())
            val message = "VC POS launch $executable: $result"
            // The message is the same either way; only the level tells success (info) from failure
            // (warn).
            if (result.started) LauncherLogger.i(LOG_TAG) { message } else LauncherLogger.w(LOG_TAG) { message }
        }
    }

    // Window setup is queued on the event thread after every startup stage, and main then returns
    // while the shown window keeps the process running.
    SwingUtilities.invokeLater {
        window.setSize(480, 320)
        window.setLocationRelativeTo(null)
        // EXIT_ON_CLOSE ends the JVM once the close is handled; windowClosing runs first and
        // releases the lock and activation.port so a later start can become primary.
        window.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
        window.addWindowListener(
            object : WindowAdapter() {
                override fun windowClosing(event: WindowEvent) {
                    singleInstance.close()
                }
            },
        )
        window.isVisible = true
    }
}
