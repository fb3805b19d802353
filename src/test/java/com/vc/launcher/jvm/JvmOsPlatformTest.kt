/*
 * Checks that JvmOsPlatform.current() maps os.name to a platform family, giving Unknown for names
 * it doesn't recognise, and that Windows reports isWindows while Unknown doesn't.
 */
package com.vc.launcher.jvm

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class JvmOsPlatformTest {
    /**
     * os.name is changed for this one call and restored in finally, so later tests see the real
     * value.
     */
    private fun platformFor(osName: String): JvmOsPlatform {
        val saved = System.getProperty("os.name")
        System.setProperty("os.name", osName)
        try {
            return JvmOsPlatform.current()
        } finally {
            System.setProperty("os.name", saved)
        }
    }

    @Test
    fun `os name gives the platform family`() {
        assertEquals(JvmOsPlatform.Windows, platformFor("Windows 11"))
        assertEquals(JvmOsPlatform.MacOs, platformFor("Mac OS X"))
        assertEquals(JvmOsPlatform.Linux, platformFor("Linux"))
        assertEquals(JvmOsPlatform.Unknown, platformFor("Plan 9"))
        assertTrue(JvmOsPlatform.Windows.isWindows())
        assertFalse(JvmOsPlatform.Unknown.isWindows())
    }
}
