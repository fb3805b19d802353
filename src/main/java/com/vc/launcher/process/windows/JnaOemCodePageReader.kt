/*
 * Supplies the OEM code page by calling Kernel32 GetOEMCP through JNA.
 */
package com.vc.launcher.process.windows

/** JNA implementation of [OemCodePageReader]. */
object JnaOemCodePageReader : OemCodePageReader {
    override val oemCodePage: Int get() = Kernel32OemCodePage.INSTANCE.GetOEMCP()
}
