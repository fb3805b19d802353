/*
 * Checks how Windows system paths are found: the root comes from SystemRoot, then WINDIR, then
 * GetWindowsDirectory, each trimmed and skipped when blank, with
 * WindowsSystemDirectoryUnavailableException when none answers. System32 executables and Windows
 * PowerShell resolve under that root only when the file exists, and a GetWindowsDirectory result
 * counts only when it fits its buffer.
 */
package com.vc.launcher.process.windows

import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import org.junit.jupiter.api.io.TempDir

class WindowsSystem32ExecutablePathsTest {
    @TempDir
    lateinit var windowsDirectory: Path

    private class FakeReader(
        private val environment: Map<String, String>,
        private val windowsDirectory: () -> String?,
    ) : WindowsSystemRootReader {
        override fun readEnvironmentVariable(key: String): String? = environment[key]
        override fun readWindowsDirectory(): String? = windowsDirectory()
    }

    /**
     * The API lambda throws, so these cases pass only if an environment value answered.
     */
    private fun fromEnvironment(vararg entries: Pair<String, String>) =
        FakeReader(mapOf(*entries)) { error("GetWindowsDirectory asked although the environment answered") }

    @Test
    fun `system root comes from SystemRoot, then WINDIR, then the API`() {
        val paths = WindowsSystem32ExecutablePaths
        assertEquals("C:\\A", paths.resolveSystemRoot(fromEnvironment("SystemRoot" to "C:\\A", "WINDIR" to "C:\\B")))
        // A blank SystemRoot is skipped and WINDIR is trimmed.
        assertEquals("C:\\B", paths.resolveSystemRoot(fromEnvironment("SystemRoot" to "  ", "WINDIR" to " C:\\B ")))
        // An empty WINDIR also falls through to the API, whose answer is trimmed too.
        assertEquals("C:\\C", paths.resolveSystemRoot(FakeReader(mapOf("WINDIR" to "")) { " C:\\C " }))
        assertFailsWith<WindowsSystemDirectoryUnavailableException> {
            paths.resolveSystemRoot(FakeReader(emptyMap()) { " " })
        }
    }

    @Test
    fun `System32 executables and Windows PowerShell resolve only when the file exists`() {
        val reader = fromEnvironment("SystemRoot" to windowsDirectory.toString())
        val cmd = Files.createDirectories(windowsDirectory.resolve("System32")).resolve("cmd.exe")
        Files.createFile(cmd)

        assertEquals(cmd.toString(), WindowsSystem32ExecutablePaths.resolveSystem32Executable("cmd.exe", reader))
        assertFailsWith<WindowsSystemDirectoryUnavailableException> {
            WindowsSystem32ExecutablePaths.resolveSystem32Executable("missing.exe", reader)
        }
        // PowerShell isn't created yet, so it fails the same way as a missing System32 file.
        assertFailsWith<WindowsSystemDirectoryUnavailableException> {
            WindowsSystem32ExecutablePaths.resolveWindowsPowerShellExecutablePath(reader)
        }

        val powerShell = windowsDirectory.resolve("System32").resolve("WindowsPowerShell\\v1.0").resolve("powershell.exe")
        Files.createDirectories(powerShell.parent)
        Files.createFile(powerShell)
        assertEquals(powerShell.toString(), WindowsSystem32ExecutablePaths.resolveWindowsPowerShellExecutablePath(reader))
    }

    @Test
    fun `GetWindowsDirectory result is used only when it fits the buffer`() {
        val buffer = "C:\\Windows".toCharArray().copyOf(261)
        // A return of 0 and a return equal to the 261-char buffer both give null; 10, the length
        // of C:\Windows, gives the path.
        assertNull(WindowsSystem32ExecutablePaths.windowsDirectoryFromJnaResult(0, buffer, 261))
        assertEquals("C:\\Windows", WindowsSystem32ExecutablePaths.windowsDirectoryFromJnaResult(10, buffer, 261))
        assertNull(WindowsSystem32ExecutablePaths.windowsDirectoryFromJnaResult(261, buffer, 261))
    }
}
