/*
 * Builds a fresh Koin application from foundationJvmModule and checks that all four bindings
 * resolve and what each returns when Windows data isn't available.
 */
package com.vc.launcher.di

import com.vc.launcher.process.VcPosHostProcessProbe
import com.vc.launcher.process.windows.WindowsExecutableFileVersionReader
import com.vc.launcher.process.windows.WindowsProcessElevationProbe
import com.vc.launcher.process.windows.WindowsRunAsElevationExecutor
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertNull
import org.junit.jupiter.api.io.TempDir
import org.koin.dsl.koinApplication

class FoundationJvmModuleTest {
    /**
     * koinApplication, unlike startKoin, builds an isolated container, so each test instance gets
     * its own and no global Koin is left behind.
     */
    private val koin = koinApplication { modules(foundationJvmModule) }.koin

    @Test
    fun `the module resolves all four bindings`() {
        koin.get<VcPosHostProcessProbe>()
        koin.get<WindowsProcessElevationProbe>()
        koin.get<WindowsRunAsElevationExecutor>()
        koin.get<WindowsExecutableFileVersionReader>()
    }

    @Test
    fun `VC POS host probe from Koin sees no host off Windows`() {
        assertFalse(koin.get<VcPosHostProcessProbe>().isHostProcessRunning())
    }

    @Test
    fun `elevation probe from Koin answers false when the token can't be read`() {
        assertFalse(koin.get<WindowsProcessElevationProbe>().isCurrentProcessElevated())
    }

    @Test
    fun `file version of a file without a version resource is null`(@TempDir directory: Path) {
        // The file carries the host's name but plain text content, so it has no version resource
        // and the reader must return null.
        val executable = Files.writeString(directory.resolve("VC POS.exe"), "not a PE file")
        assertNull(koin.get<WindowsExecutableFileVersionReader>().readFileVersionOrNull(executable.toString()))
    }
}
