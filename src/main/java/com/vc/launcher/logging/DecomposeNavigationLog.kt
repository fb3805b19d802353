/*
 * Forwards navigation messages to LauncherLogger only when the environment log level is Debug or
 * Verbose.
 */
package com.vc.launcher.logging

object DecomposeNavigationLog {
    fun d(componentTag: String, message: () -> String) {
        if (!isLauncherDebugLoggingEnabled()) return
        LauncherLogger.d(componentTag, message)
    }
}
