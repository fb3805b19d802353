/*
 * Binds kernel32 GetWindowsDirectoryW through JNA. The caller supplies a CharArray buffer and its
 * length in characters, and the Int result is the function's raw return value.
 */
package com.vc.launcher.process.windows

import com.sun.jna.Native
import com.sun.jna.win32.StdCallLibrary
import com.sun.jna.win32.W32APIOptions

/**
 * Возвращает путь к каталогу установки Windows без чтения переменных окружения.
 */
internal interface Kernel32WindowsDirectory : StdCallLibrary {
    fun GetWindowsDirectoryW(lpBuffer: CharArray, uSize: Int): Int

    companion object {
        val INSTANCE: Kernel32WindowsDirectory = Native.load(
            "kernel32",
            Kernel32WindowsDirectory::class.java,
            W32APIOptions.UNICODE_OPTIONS,
        )
    }
}
