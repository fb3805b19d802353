/*
 * Checks that the elevation probe answers true only for a successful token read that reports
 * elevation; both failed reads and a thrown UnsatisfiedLinkError give false.
 */
package com.vc.launcher.process.windows

import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class JvmWindowsProcessElevationProbeTest {
    /**
     * Wraps a lambda as the token API so each case, including a throw from the native layer, can
     * be fed to the probe.
     */
    private fun probeReading(read: () -> WindowsTokenElevationRead) =
        JvmWindowsProcessElevationProbe(
            object : WindowsProcessTokenElevationApi {
                override fun readTokenElevation(): WindowsTokenElevationRead = read()
            },
        )

    @Test
    fun `elevated only when the token was read and says so`() {
        assertTrue(probeReading { WindowsTokenElevationRead.Success(isElevated = true) }.isCurrentProcessElevated())
        assertFalse(probeReading { WindowsTokenElevationRead.Success(isElevated = false) }.isCurrentProcessElevated())
        assertFalse(probeReading { WindowsTokenElevationRead.OpenProcessTokenFailed(5) }.isCurrentProcessElevated())
        assertFalse(probeReading { WindowsTokenElevationRead.GetTokenInformationFailed(5) }.isCurrentProcessElevated())
        assertFalse(probeReading { throw UnsatisfiedLinkError("advapi32") }.isCurrentProcessElevated())
    }
}
