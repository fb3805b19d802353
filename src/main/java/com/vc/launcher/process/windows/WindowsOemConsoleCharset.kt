package com.vc.launcher.process.windows

import java.nio.charset.Charset

/**
 * Resolves the active Windows OEM code page for console-captured subprocess output.
 * Returns `null` when the code page cannot be read or has no matching charset.
 */
internal object WindowsOemConsoleCharset {

    fun resolveOemCharsetOrNull(): Charset? = resolveOemCharsetOrNull(JnaOemCodePageReader)

    /**
     * Code page 437 becomes `Cp437`; an unknown name or a reader error yields null.
     */
    internal fun resolveOemCharsetOrNull(reader: OemCodePageReader): Charset? =
        runCatching { Charset.forName("Cp${reader.oemCodePage}") }.getOrNull()
}
