/*
 * Binds the JVM desktop implementations of the host process probe, elevation probe, elevated
 * launcher and executable version reader to their interfaces in one Koin module, so callers
 * resolve them by interface.
 */
package com.vc.launcher.di

import com.vc.launcher.process.JvmVcPosHostProcessProbe
import com.vc.launcher.process.VcPosHostProcessProbe
import com.vc.launcher.process.windows.JvmWindowsExecutableFileVersionReader
import com.vc.launcher.process.windows.JvmWindowsProcessElevationProbe
import com.vc.launcher.process.windows.JvmWindowsRunAsElevationExecutor
import com.vc.launcher.process.windows.WindowsExecutableFileVersionReader
import com.vc.launcher.process.windows.WindowsProcessElevationProbe
import com.vc.launcher.process.windows.WindowsRunAsElevationExecutor
import org.koin.core.module.Module
import org.koin.dsl.module

/** JVM/Desktop payload фундамента. */
val foundationJvmModule: Module = module {
    // A factory builds a new probe on each resolution.
    factory<VcPosHostProcessProbe> { JvmVcPosHostProcessProbe() }
    factory<WindowsProcessElevationProbe> { JvmWindowsProcessElevationProbe() }
    single<WindowsRunAsElevationExecutor> { JvmWindowsRunAsElevationExecutor }
    // A factory here still returns the same instance each time, because the lambda refers to an
    // existing value rather than constructing one.
    factory<WindowsExecutableFileVersionReader> { JvmWindowsExecutableFileVersionReader }
}
