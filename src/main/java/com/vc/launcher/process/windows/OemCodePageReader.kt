package com.vc.launcher.process.windows

/**
 * Возвращает текущий OEM code page.
 */
internal interface OemCodePageReader {
    /**
     * The Windows OEM code page number, as returned by GetOEMCP.
     */
    val oemCodePage: Int
}
