/*
 * Reads system-root inputs from the live process: environment variables through System.getenv, and
 * the Windows directory through a JNA call.
 */
package com.vc.launcher.process.windows

internal object RealWindowsSystemRootReader : WindowsSystemRootReader {
    override fun readEnvironmentVariable(key: String): String? = System.getenv(key)

    override fun readWindowsDirectory(): String? = WindowsSystem32ExecutablePaths.readWindowsDirectoryViaJna()
}
