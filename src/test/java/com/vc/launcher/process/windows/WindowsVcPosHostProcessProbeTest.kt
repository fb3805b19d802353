/*
 * Checks that a command line matches the VC POS host only by its image file name, trimmed and
 * compared case-insensitively, so a longer name like VC POS Helper.exe or a blank line doesn't
 * match.
 */
package com.vc.launcher.process.windows

import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class WindowsVcPosHostProcessProbeTest {
    private fun matches(command: String) =
        WindowsVcPosHostProcessProbe.commandLineMatchesVcPosHostImage(command, "VC POS.exe")

    @Test
    fun `only the image file name is compared, ignoring case`() {
        assertTrue(matches("/opt/VC POS/VC POS.exe"))
        assertTrue(matches(" vc pos.EXE "))
        assertFalse(matches("/opt/VC POS/VC POS Helper.exe"))
        assertFalse(matches("  "))
    }
}
