package com.vc.launcher.process.windows

import com.sun.jna.Pointer
import com.sun.jna.platform.win32.WinDef

/** System error code for a user-cancelled ShellExecuteEx UAC prompt (ERROR_CANCELLED). */
internal const val WIN32_ERROR_CANCELLED = 1223

/** Values greater than this threshold are treated as success by ShellExecuteEx. */
private const val SHELL_EXECUTE_SUCCESS_THRESHOLD = 32L

/**
 * A null pointer maps to 0, which counts as failure.
 */
internal fun shellExecuteReturnCode(instance: WinDef.INT_PTR): Long =
    instance.toPointer()?.let(Pointer::nativeValue) ?: 0L

/**
 * Success is independent of the last error code.
 */
internal fun isShellExecuteReturnCodeSuccess(returnCode: Long): Boolean =
    isShellExecuteInstanceSuccessful(returnCode)

/** ShellExecuteEx success when `lpExecInfo->hInstApp` is greater than [SHELL_EXECUTE_SUCCESS_THRESHOLD]. */
internal fun isShellExecuteInstanceSuccessful(shellExecuteInstance: Long): Boolean =
    shellExecuteInstance > SHELL_EXECUTE_SUCCESS_THRESHOLD

/**
 * Only the last error decides cancellation; `returnCode` is not consulted.
 */
internal fun isShellExecuteUserCancelled(
    returnCode: Long,
    lastError: Int,
): Boolean = lastError == WIN32_ERROR_CANCELLED
