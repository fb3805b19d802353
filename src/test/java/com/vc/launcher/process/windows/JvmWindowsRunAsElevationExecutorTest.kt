/*
 * Checks the runas helpers: both launch calls report failure when the shell can't be called,
 * ShellExecute return codes count as success only above 32 with a zero INT_PTR read as 0, and a
 * user cancel is recognised from the last error.
 */
package com.vc.launcher.process.windows

import com.sun.jna.platform.win32.WinDef
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class JvmWindowsRunAsElevationExecutorTest {
    @Test
    fun `runas launch reports failure when the shell can't be called`() {
        val executor: WindowsRunAsElevationExecutor = JvmWindowsRunAsElevationExecutor
        assertEquals(
            WindowsElevatedLaunchOutcome.Failed,
            executor.requestElevatedLaunchWithoutAwaitingChildExit("C:\\VcLauncher.exe", null, " "),
        )
        assertEquals(
            WindowsElevatedLaunchAwaitOutcome.LaunchFailed,
            executor.requestElevatedLaunchAwaitingChildExit("C:\\VcLauncher.exe", "/repair", null, 1_000L),
        )
    }

    @Test
    fun `shell execute succeeds above 32, and a null instance reads as 0`() {
        // 32 is the boundary: 32 fails and 33 succeeds.
        assertFalse(isShellExecuteReturnCodeSuccess(32L))
        assertTrue(isShellExecuteReturnCodeSuccess(33L))
        assertEquals(0L, shellExecuteReturnCode(WinDef.INT_PTR(0)))
        assertEquals(42L, shellExecuteReturnCode(WinDef.INT_PTR(42)))
    }

    @Test
    fun `cancelled exactly when the last error is ERROR_CANCELLED`() {
        // The return code is the same in both cases; only lastError 1223, ERROR_CANCELLED, marks a
        // user cancel.
        assertTrue(isShellExecuteUserCancelled(returnCode = 5L, lastError = 1223))
        assertFalse(isShellExecuteUserCancelled(returnCode = 5L, lastError = 5))
    }
}
