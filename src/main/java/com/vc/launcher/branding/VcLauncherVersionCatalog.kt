package com.vc.launcher.branding

/** Runtime-facing projection of the release version values. */
object VcLauncherVersionCatalog {
    const val PACKAGE_VERSION: String = "1.0.32"
    /**
     * Paired integer for PACKAGE_VERSION 1.0.32, written here as 10032.
     */
    const val WINDOWS_AUTOSTART_BOOTSTRAP_SCHEMA_VERSION: Int = 10032
}
