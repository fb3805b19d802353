/*
 * Writes tagged single-instance diagnostics to standard error and forwards the untagged message to
 * the user diagnostic log, but only when an environment switch is set.
 */
package com.vc.launcher.process

import com.vc.launcher.diagnostics.JvmLauncherUserDiagnosticLog

/**
 * Optional single-instance diagnostics. Enable with env `VC_LAUNCHER_DEBUG_SINGLE_INSTANCE=1` or `true`.
 */
internal object JvmLauncherSingleInstanceDebugLog {

    private const val DEBUG_ENV_NAME: String = "VC_LAUNCHER_DEBUG_SINGLE_INSTANCE"

    fun log(message: String) {
        // The variable is checked on every call, so nothing is written at all while the switch is
        // off.
        if (!isEnabled()) {
            return
        }
        val line = "[VcLauncherSingleInstance] $message"
        System.err.println(line)
        JvmLauncherUserDiagnosticLog.appendSingleInstanceIfDebugEnabled(message)
    }

    private fun isEnabled(): Boolean {
        val raw = System.getenv(DEBUG_ENV_NAME)?.trim().orEmpty()
        if (raw.isEmpty()) {
            return false
        }
        // Only a trimmed "1" or "true" in any letter case enables logging, so values like "yes" or
        // "0" keep it off.
        return raw == "1" || raw.equals("true", ignoreCase = true)
    }
}
