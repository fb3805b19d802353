/*
 * Checks that JNA warm-up does nothing on this non-Windows machine and, once os.name claims
 * Windows and the load fails, logs one warning per call because the failure isn't remembered.
 */
package com.vc.launcher.process.windows

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import co.touchlab.kermit.platformLogWriter
import com.sun.jna.Native
import kotlin.test.Test
import kotlin.test.assertEquals

class WindowsJnaWarmUpTest {
    @Test
    fun `warm-up runs only on Windows and a failed load is retried on the next call`() {
        val warnings = mutableListOf<String>()
        // A capturing writer replaces Kermit's global writers and keeps only messages tagged
        // WindowsJnaWarmUp.
        Logger.setLogWriters(
            object : LogWriter() {
                override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
                    if (tag == "WindowsJnaWarmUp") warnings += message
                }
            },
        )
        // JNA picks its native part from os.name once; that happens before os.name is changed.
        Native.POINTER_SIZE
        val savedOsName = System.getProperty("os.name")
        try {
            WindowsJnaWarmUp.warmUpIfWindows()
            assertEquals(0, warnings.size)

            System.setProperty("os.name", "Windows 11")
            WindowsJnaWarmUp.warmUpIfWindows()
            WindowsJnaWarmUp.warmUpIfWindows()
            // Two calls give two warnings: each call tries the load again.
            assertEquals(2, warnings.size)
        } finally {
            System.setProperty("os.name", savedOsName)
            // resetForTesting clears the warm-up's state, and the platform writer is put back for
            // other tests.
            WindowsJnaWarmUp.resetForTesting()
            Logger.setLogWriters(platformLogWriter())
        }
    }
}
