/*
 * Supplies environment variables and the Windows directory, which resolveSystemRoot consults in
 * order.
 */
package com.vc.launcher.process.windows

internal interface WindowsSystemRootReader {
    fun readEnvironmentVariable(key: String): String?
    fun readWindowsDirectory(): String?
}
