package com.vc.launcher.logging

/**
 * Log level from [LOG_LEVEL_ENV_NAME], read on each call; [LauncherLogLevel.Warn] when unset or unrecognized.
 * Does not read [LOG_FILE_ENV_NAME].
 */
fun resolveLauncherLogLevel(): LauncherLogLevel =
    readLauncherLogLevelFromEnvironment() ?: LauncherLogLevel.Warn

/**
 * True only for Verbose and Debug; the default Warn gives false.
 */
fun isLauncherDebugLoggingEnabled(): Boolean = resolveLauncherLogLevel().isAtLeastDebug()

/**
 * Whether file logging is on: false when [LOG_FILE_ENV_NAME] disables file output or
 * [LOG_LEVEL_ENV_NAME] is `none` / `off`.
 */
fun isLauncherFileLoggingEnabled(): Boolean =
    !isLauncherLogFileDisabledByEnvironment() && resolveLauncherLogLevel() != LauncherLogLevel.None
