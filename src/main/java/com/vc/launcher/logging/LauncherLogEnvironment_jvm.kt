package com.vc.launcher.logging

private const val LOG_LEVEL_ENV_NAME = "VC_LAUNCHER_LOG_LEVEL"

/** `0`, `false` or `no` disables the file writer; unset, empty or any other value keeps it on. */
private const val LOG_FILE_ENV_NAME = "VC_LAUNCHER_LOG_FILE"

/**
 * Reads [LOG_LEVEL_ENV_NAME] from the environment (JVM only). When unset or unparseable, returns null.
 */
fun readLauncherLogLevelFromEnvironment(): LauncherLogLevel? =
    LauncherLogLevel.fromEnvValue(System.getenv(LOG_LEVEL_ENV_NAME))

/**
 * Returns whether file logging is disabled by [LOG_FILE_ENV_NAME] (same notion as [isLauncherLogFileDisabledByEnvironment]).
 */
internal fun isLauncherLogFileDisabledByEnvironmentValue(raw: String?): Boolean {
    // Whitespace is trimmed and an empty value keeps file logging on.
    val normalizedFileSetting = raw?.trim().orEmpty()
    if (normalizedFileSetting.isEmpty()) return false
    // Only these three values disable; "off" or "1" do not, so "1" still leaves file logging on.
    return normalizedFileSetting == "0" ||
        normalizedFileSetting.equals("false", ignoreCase = true) ||
        normalizedFileSetting.equals("no", ignoreCase = true)
}

fun isLauncherLogFileDisabledByEnvironment(): Boolean =
    isLauncherLogFileDisabledByEnvironmentValue(System.getenv(LOG_FILE_ENV_NAME))
