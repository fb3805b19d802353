/*
 * Builds absolute paths to executables in the machine System32 folder. Each public entry delegates
 * to an internal overload that takes a WindowsSystemRootReader, with RealWindowsSystemRootReader
 * as the default. Each executable resolver first gets the Windows root from resolveSystemRoot,
 * joins the folder and file names, and returns the path only if it is a regular file. A missing
 * root or file raises WindowsSystemDirectoryUnavailableException.
 */
package com.vc.launcher.process.windows

import java.nio.file.Files
import java.nio.file.Paths

/**
 * Resolves paths for executables under the machine `System32` directory, taking the Windows
 * directory from `SystemRoot` / `WINDIR` and falling back to `GetWindowsDirectory`.
 */
internal object WindowsSystem32ExecutablePaths {

    private const val SYSTEM_ROOT_ENV = "SystemRoot"
    private const val WINDIR_ENV = "WINDIR"
    private const val SYSTEM32_FOLDER = "System32"
    private const val SYSNATIVE_FOLDER = "Sysnative"
    private const val POWERSHELL_RELATIVE_PATH = "WindowsPowerShell\\v1.0"
    private const val POWERSHELL_EXE = "powershell.exe"
    private const val WINDOWS_DIRECTORY_BUFFER_SIZE = 261

    fun resolveSystemRoot(): String = resolveSystemRoot(RealWindowsSystemRootReader)

    /**
     * Environment variables take priority over the API: SystemRoot, then WINDIR, then
     * readWindowsDirectory. The first trimmed value that is not blank is returned.
     */
    internal fun resolveSystemRoot(reader: WindowsSystemRootReader): String {
        for (candidateKey in sequenceOf(SYSTEM_ROOT_ENV, WINDIR_ENV)) {
            // A null or whitespace-only variable becomes empty and is skipped, so SystemRoot set
            // to spaces with WINDIR set to C:\Windows yields C:\Windows.
            val value = reader.readEnvironmentVariable(candidateKey)?.trim().orEmpty()
            if (value.isNotEmpty()) {
                return value
            }
        }

        val fromApi = reader.readWindowsDirectory()?.trim().orEmpty()
        if (fromApi.isNotEmpty()) {
            return fromApi
        }

        // Reached only when all three sources are null or blank.
        throw WindowsSystemDirectoryUnavailableException(
            "Windows system directory is not available (SystemRoot, WINDIR, and GetWindowsDirectory are unset).",
        )
    }

    fun resolveSystem32Executable(executableFileName: String): String =
        resolveSystem32Executable(executableFileName, RealWindowsSystemRootReader)

    internal fun resolveSystem32Executable(
        executableFileName: String,
        reader: WindowsSystemRootReader,
    ): String {
        val systemRoot = resolveSystemRoot(reader)
        val executablePath = Paths.get(systemRoot, SYSTEM32_FOLDER, executableFileName)

        // A directory at that path, or nothing at all, fails the regular-file test and throws
        // instead of returning a path.
        if (!Files.isRegularFile(executablePath)) {
            throw WindowsSystemDirectoryUnavailableException(
                "Required Windows executable is missing: $executablePath",
            )
        }

        return executablePath.toString()
    }

    /**
     * Resolves `WindowsPowerShell\\v1.0\\powershell.exe` from the machine `System32` tree.
     */
    fun resolveWindowsPowerShellExecutablePath(): String =
        resolveWindowsPowerShellExecutablePath(RealWindowsSystemRootReader)

    internal fun resolveWindowsPowerShellExecutablePath(reader: WindowsSystemRootReader): String {
        val systemRoot = resolveSystemRoot(reader)

        // WOW64 redirection: a 32-bit JVM on a 64-bit OS sees `C:\Windows\System32` as
        // `C:\Windows\SysWOW64`. The `Sysnative` virtual directory from a 32-bit process maps to
        // the real native `C:\Windows\System32`, so when we are a 32-bit JVM prefer it and only
        // fall back to `System32` if the virtual alias is absent.
        val isThirtyTwoBitJvm = System.getProperty("sun.arch.data.model") == "32"
        // If Sysnative has no powershell.exe, control falls through to the System32 path and its
        // own existence check. A 64-bit JVM always goes straight there.
        if (isThirtyTwoBitJvm) {
            val sysnativePath =
                Paths.get(systemRoot, SYSNATIVE_FOLDER, POWERSHELL_RELATIVE_PATH, POWERSHELL_EXE)
            if (Files.isRegularFile(sysnativePath)) {
                return sysnativePath.toString()
            }
        }

        val executablePath =
            Paths.get(systemRoot, SYSTEM32_FOLDER, POWERSHELL_RELATIVE_PATH, POWERSHELL_EXE)
        if (!Files.isRegularFile(executablePath)) {
            throw WindowsSystemDirectoryUnavailableException(
                "Windows PowerShell executable is missing: $executablePath",
            )
        }
        return executablePath.toString()
    }

    internal fun readWindowsDirectoryViaJna(): String? {
        val buffer = CharArray(WINDOWS_DIRECTORY_BUFFER_SIZE)
        val length = Kernel32WindowsDirectory.INSTANCE.GetWindowsDirectoryW(buffer, buffer.size)
        return windowsDirectoryFromJnaResult(length, buffer, buffer.size)
    }

    internal fun windowsDirectoryFromJnaResult(
        length: Int,
        buffer: CharArray,
        bufferSize: Int,
    ): String? {
        // GetWindowsDirectoryW returns 0 on failure, and the size it needs when the buffer is too
        // small. So only a length from 1 to bufferSize-1 is a complete path; with 261, a return of
        // 261 or more gives null.
        if (length <= 0 || length >= bufferSize) {
            return null
        }
        // Only the reported length is copied, so the terminating null and any unused buffer chars
        // are dropped.
        return String(buffer, 0, length)
    }
}
