package com.vc.launcher.process.windows

import com.sun.jna.Native
import com.sun.jna.Pointer
import java.awt.Window

/**
 * JVM peer: AWT + JNA ([Native.getWindowPointer]).
 * Single adapter for getting an HWND from a live Compose/AWT window.
 */
object JvmAwtWindowNativeHandleResolver {
    /**
     * Returns null when the window has no native peer yet or the lookup throws, rather than
     * failing the caller.
     */
    fun resolveOrNull(window: Window): Long? =
        runCatching { Pointer.nativeValue(Native.getWindowPointer(window)) }.getOrNull()
}
