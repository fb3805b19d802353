package com.vc.launcher.process.windows

import com.sun.jna.platform.win32.WinDef
import com.vc.launcher.jvm.JvmOsPlatform
import com.vc.launcher.jvm.isWindows
import com.vc.launcher.logging.LauncherLogger
import java.nio.file.Paths

/**
 * Spawns the POS desktop executable as a **detached GUI** process (no console child).
 *
 * Composes with:
 * - [WindowsDetachedStdioRedirects] — console detach on Windows;
 * - [Process.pid] + [User32ForegroundGrant] — optional foreground handoff.
 */
internal object DetachedGuiProcessLauncher {
    private const val LOG_TAG = "DetachedGuiProcessLauncher"

    /** Set in the child environment to mark it as started by the launcher. */
    private const val VCPOS_LAUNCHED_FROM_LAUNCHER_ENV: String = "VCPOS_LAUNCHED_FROM_LAUNCHER"

    /**
     * Starts [executableAbsolutePath] without attaching to the launcher console.
     * Does not wait for the POS window to appear.
     */
    fun startExecutable(executableAbsolutePath: String): DetachedGuiLaunchResult =
        runCatching {
            val process = configureLaunchProcessBuilder(executableAbsolutePath).start()
            // Foreground rights are granted only after start so the child pid exists; the call
            // does not wait for a window.
            val foregroundGranted = grantForegroundToChildProcess(process.pid())
            DetachedGuiLaunchResult(started = true, foregroundGranted = foregroundGranted)
        }.getOrElse {
            // Any failure, including from building the command or from the grant call, is reported
            // as not started, even if the process had already spawned.
            DetachedGuiLaunchResult(started = false, foregroundGranted = false)
        }

    internal fun configureLaunchProcessBuilder(executableAbsolutePath: String): ProcessBuilder {
        val executable = Paths.get(executableAbsolutePath)
        return WindowsDetachedStdioRedirects.applyDetachedStdioRedirects(
            ProcessBuilder(executable.toAbsolutePath().toString()),
        ).apply {
            // A bare file name has no parent, so the working directory stays the launcher's own.
            executable.parent?.let { parent ->
                directory(parent.toFile())
            }
            // The variable is added to a copy of the launcher environment, so the child inherits
            // everything else.
            environment()[VCPOS_LAUNCHED_FROM_LAUNCHER_ENV] = "1"
        }
    }

    private fun grantForegroundToChildProcess(processId: Long): Boolean {
        // Off Windows there is no foreground lock to hand over, so the grant counts as done.
        if (!JvmOsPlatform.current().isWindows()) {
            return true
        }
        // A pid of zero or less cannot name a process, so only the ASFW_ANY grant is tried.
        if (processId > 0L) {
            val grantedToChild = User32ForegroundGrant.INSTANCE.AllowSetForegroundWindow(WinDef.DWORD(processId))
            if (grantedToChild) {
                return true
            }
            LauncherLogger.d(LOG_TAG) {
                "AllowSetForegroundWindow(pid=$processId) returned false; trying ASFW_ANY fallback"
            }
        }
        // ASFW_ANY widens the grant to every process; a false result here is logged and returned,
        // never thrown.
        val grantedAny = User32ForegroundGrant.INSTANCE.AllowSetForegroundWindow(WinDef.DWORD(ASFW_ANY.toLong()))
        if (!grantedAny) {
            LauncherLogger.d(LOG_TAG) {
                "AllowSetForegroundWindow(ASFW_ANY) returned false (non-fatal; VC POS spawn continues — Windows foreground lock)"
            }
        }
        return grantedAny
    }

    /** AllowSetForegroundWindow special value — allow any process. */
    private const val ASFW_ANY = -1
}
