/*
 * Checks that the OEM code page maps to a Java charset, 437 giving IBM437, and that an unknown
 * page or a reader throwing UnsatisfiedLinkError gives null.
 */
package com.vc.launcher.process.windows

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class WindowsOemConsoleCharsetTest {
    private fun reader(codePage: () -> Int) =
        object : OemCodePageReader {
            override val oemCodePage: Int get() = codePage()
        }

    @Test
    fun `OEM code page maps to its charset, or null when unknown or unreadable`() {
        assertEquals("IBM437", WindowsOemConsoleCharset.resolveOemCharsetOrNull(reader { 437 })?.name())
        assertNull(WindowsOemConsoleCharset.resolveOemCharsetOrNull(reader { 99_999 }))
        assertNull(WindowsOemConsoleCharset.resolveOemCharsetOrNull(reader { throw UnsatisfiedLinkError("kernel32") }))
    }
}
