/*
 * Exposes one token-elevation read, returned as a WindowsTokenElevationRead.
 */
package com.vc.launcher.process.windows

interface WindowsProcessTokenElevationApi {
    fun readTokenElevation(): WindowsTokenElevationRead
}
