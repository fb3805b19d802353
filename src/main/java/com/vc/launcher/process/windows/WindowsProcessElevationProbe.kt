package com.vc.launcher.process.windows

/** Detects whether the current Java process token is elevated. */
interface WindowsProcessElevationProbe {
    /**
     * Implementations report whether this process's token is elevated.
     */
    fun isCurrentProcessElevated(): Boolean
}
