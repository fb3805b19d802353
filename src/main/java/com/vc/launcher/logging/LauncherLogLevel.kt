/*
 * Maps environment text to launcher log levels, declared from most to least verbose, and maps each
 * level to a Kermit severity.
 */
package com.vc.launcher.logging

import co.touchlab.kermit.Severity

/**
 * `none` / `off` map to [None], which turns off file logging and maps to [Severity.Assert].
 */
enum class LauncherLogLevel {
    Verbose,
    Debug,
    Info,
    Warn,
    Error,
    None,
    ;

    fun toKermitSeverity(): Severity =
        when (this) {
            Verbose -> Severity.Verbose
            Debug -> Severity.Debug
            Info -> Severity.Info
            Warn -> Severity.Warn
            Error -> Severity.Error
            None -> Severity.Assert
        }

    /**
     * Depends on declaration order: Verbose (0) and Debug (1) pass, while Info and anything above
     * fail. Reordering the constants changes the result.
     */
    fun isAtLeastDebug(): Boolean = ordinal <= Debug.ordinal

    companion object {
        fun fromEnvValue(raw: String?): LauncherLogLevel? {
            // The input is trimmed and lowercased first, so " WARNING " parses to Warn. Null,
            // blank or unknown text returns null, which leaves the caller to choose a default.
            val s = raw?.trim()?.lowercase() ?: return null
            if (s.isEmpty()) return null
            return when (s) {
                "verbose" -> Verbose
                "debug" -> Debug
                "info" -> Info
                "warn", "warning" -> Warn
                "error" -> Error
                "none", "off" -> None
                else -> null
            }
        }
    }
}
