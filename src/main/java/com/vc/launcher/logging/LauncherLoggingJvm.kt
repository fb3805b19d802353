package com.vc.launcher.logging

import co.touchlab.kermit.Logger
import co.touchlab.kermit.platformLogWriter

/** Installs Kermit log writers and the minimum severity from the launcher log environment. */
object LauncherLoggingJvm {

    fun install() {
        val minSeverity = resolveLauncherLogLevel().toKermitSeverity()
        val writers = buildList {
            if (isLauncherDebugLoggingEnabled()) {
                add(platformLogWriter())
            }
            if (isLauncherFileLoggingEnabled()) {
                add(LauncherFileLogWriter())
            }
        }
        // When neither debug nor file logging is enabled, the writer list is empty, so every entry
        // is dropped whatever minimum severity is set.
        Logger.setLogWriters(writers)
        Logger.setMinSeverity(minSeverity)
    }
}
