/*
 * Requests elevated launches of an executable through the Windows shell with the runas verb and
 * maps each result to a launch outcome. The fire-and-forget path calls ShellExecute once and
 * classifies its return code. The awaiting path builds a SHELLEXECUTEINFO, calls ShellExecuteEx,
 * checks hInstApp and hProcess, and then waits on the process handle. Both paths turn any thrown
 * error into a failure outcome, and every failure is reported through one warning logger.
 */
package com.vc.launcher.process.windows

import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.Shell32
import com.sun.jna.platform.win32.ShellAPI
import com.sun.jna.platform.win32.WinBase
import com.sun.jna.platform.win32.WinNT
import com.sun.jna.platform.win32.WinUser
import com.vc.launcher.logging.LauncherLogger

/**
 * Запуск с повышением прав (глагол `runas`) поверх [Shell32] через JNA.
 *
 * Без ожидания используется [Shell32.ShellExecute]; с ожиданием — [Shell32.ShellExecuteEx]
 * с `SEE_MASK_NOCLOSEPROCESS`, после чего дескриптор процесса ожидается через [Kernel32.WaitForSingleObject].
 */
internal object JvmWindowsRunAsElevationExecutor : WindowsRunAsElevationExecutor {

    /** Флаг `SEE_MASK_NOASYNC` для [Shell32.ShellExecuteEx]. */
    private const val SEE_MASK_NOASYNC_WIN32 = 0x00000100

    /**
     * Value WaitForSingleObject returns when the timeout elapses before the process handle is
     * signalled.
     */
    private const val WAIT_TIMEOUT_WIN32 = 0x00000102

    private const val LOG_TAG = "WindowsElevationExecutor"

    /**
     * Fire-and-forget variant: any Throwable, including a JNA load or link error, is logged with
     * the raw path and parameters and turned into Failed instead of propagating.
     */
    override fun requestElevatedLaunchWithoutAwaitingChildExit(
        executableAbsolutePath: String,
        parametersOrNull: String?,
        workingDirectoryOrNull: String?,
    ): WindowsElevatedLaunchOutcome =
        try {
            shellExecuteRunAsOutcome(
                executableAbsolutePath = executableAbsolutePath,
                parametersOrNull = parametersOrNull,
                workingDirectoryOrNull = workingDirectoryOrNull,
                nShow = WinUser.SW_SHOWNORMAL,
            )
        } catch (throwable: Throwable) {
            logShellExecuteFailure(
                operation = "ShellExecute",
                execInfo = null,
                shellExecuteReturnCode = null,
                throwable = throwable,
                lpFile = executableAbsolutePath,
                lpParameters = parametersOrNull,
                lpDirectory = normalizedWorkingDirectoryOrNull(workingDirectoryOrNull),
            )
            WindowsElevatedLaunchOutcome.Failed
        }

    /**
     * Awaiting variant. The inner finally runs on every exit, including the early returns, so the
     * process handle is closed and the structure cleared before the outer catch maps any Throwable
     * to LaunchFailed.
     */
    override fun requestElevatedLaunchAwaitingChildExit(
        executableAbsolutePath: String,
        parameters: String,
        workingDirectoryOrNull: String?,
        awaitChildExitTimeoutMs: Long,
    ): WindowsElevatedLaunchAwaitOutcome = try {
        val directory = normalizedWorkingDirectoryOrNull(workingDirectoryOrNull)
        val execInfo = buildRunAsShellExecuteExInfo(
            executableAbsolutePath = executableAbsolutePath,
            parameters = parameters,
            directory = directory,
        )
        try {
            val shellLaunchedElevatedChild = Shell32.INSTANCE.ShellExecuteEx(execInfo)
            if (!shellLaunchedElevatedChild) {
                logShellExecuteFailure(operation = "ShellExecuteEx", execInfo = execInfo)
                return WindowsElevatedLaunchAwaitOutcome.LaunchFailed
            }
            // ShellExecuteEx writes hInstApp and hProcess into native memory, and read() copies
            // them into the Java fields. A null instance becomes 0L.
            execInfo.read()
            val shellExecuteInstance = execInfo.hInstApp?.pointer?.let { Pointer.nativeValue(it) } ?: 0L
            // hInstApp is still checked after a true return. A value the helper rejects is treated
            // either as a user cancellation or as a plain launch failure.
            if (!isShellExecuteInstanceSuccessful(shellExecuteInstance)) {
                // Captured before logging so the cancellation check sees the error left by the
                // shell call.
                val lastError = Native.getLastError()
                if (isShellExecuteUserCancelled(shellExecuteInstance, lastError)) {
                    logShellExecuteFailure(
                        operation = "ShellExecuteEx(userCancelled)",
                        execInfo = execInfo,
                        shellExecuteReturnCode = shellExecuteInstance,
                    )
                    return WindowsElevatedLaunchAwaitOutcome.UserCancelled
                }
                logShellExecuteFailure(
                    operation = "ShellExecuteEx(hInstApp)",
                    execInfo = execInfo,
                    shellExecuteReturnCode = shellExecuteInstance,
                )
                return WindowsElevatedLaunchAwaitOutcome.LaunchFailed
            }
            // A null or zero hProcess leaves nothing to wait on, so it is reported as LaunchFailed
            // even though the shell call succeeded.
            val processHandle = readProcessHandleAfterSuccessfulShellExecuteEx(execInfo)
                ?: run {
                    logShellExecuteFailure(
                        operation = "ShellExecuteEx(hProcess)",
                        execInfo = execInfo,
                    )
                    return WindowsElevatedLaunchAwaitOutcome.LaunchFailed
                }
            // Example: 0 or a negative timeout becomes 1 ms, and 5_000_000_000 becomes
            // Int.MAX_VALUE. The clamp never yields -1, which Win32 reads as INFINITE, so the wait
            // always ends.
            val timeoutMs = coerceAwaitTimeoutMsToInt(awaitChildExitTimeoutMs)
            // On timeout the child keeps running; only its handle is closed in finally.
            waitForProcessExitOutcome(processHandle = processHandle, timeoutMs = timeoutMs)
        } finally {
            // The handle is closed before clear(), because clear() zeroes the structure and
            // hProcess could no longer be read afterwards.
            closeShellExecuteProcessHandleIfPresent(execInfo)
            execInfo.clear()
        }
    } catch (throwable: Throwable) {
        logShellExecuteFailure(
            operation = "ShellExecuteEx",
            execInfo = null,
            throwable = throwable,
            lpFile = executableAbsolutePath,
            lpParameters = parameters,
            lpDirectory = normalizedWorkingDirectoryOrNull(workingDirectoryOrNull),
        )
        WindowsElevatedLaunchAwaitOutcome.LaunchFailed
    }

    /** Вызывает [Shell32.ShellExecute] с глаголом `runas` и разбирает код возврата. */
    private fun shellExecuteRunAsOutcome(
        executableAbsolutePath: String,
        parametersOrNull: String?,
        workingDirectoryOrNull: String?,
        nShow: Int,
    ): WindowsElevatedLaunchOutcome {
        // A blank or whitespace-only directory becomes null, so the shell call gets no directory
        // at all.
        val directory = normalizedWorkingDirectoryOrNull(workingDirectoryOrNull)
        val instance = Shell32.INSTANCE.ShellExecute(
            null,
            "runas",
            executableAbsolutePath,
            parametersOrNull,
            directory,
            nShow,
        )
        // The HINSTANCE returned by ShellExecute is turned into a numeric code. Success,
        // cancellation and other failures are told apart from that code together with the last
        // error.
        val returnCode = shellExecuteReturnCode(instance)
        if (isShellExecuteReturnCodeSuccess(returnCode)) {
            return WindowsElevatedLaunchOutcome.Launched
        }
        // Read right after the call and before logging, then used with the return code to tell a
        // cancelled prompt from other failures.
        val lastError = Native.getLastError()
        if (isShellExecuteUserCancelled(returnCode, lastError)) {
            logShellExecuteFailure(
                operation = "ShellExecute(userCancelled)",
                execInfo = null,
                shellExecuteReturnCode = returnCode,
                throwable = null,
                lpFile = executableAbsolutePath,
                lpParameters = parametersOrNull,
                lpDirectory = directory,
            )
            return WindowsElevatedLaunchOutcome.UserCancelled
        }
        logShellExecuteFailure(
            operation = "ShellExecute",
            execInfo = null,
            shellExecuteReturnCode = returnCode,
            throwable = null,
            lpFile = executableAbsolutePath,
            lpParameters = parametersOrNull,
            lpDirectory = directory,
        )
        return WindowsElevatedLaunchOutcome.Failed
    }

    /**
     * Builds the ShellExecuteEx request. cbSize must match the structure size, NOASYNC makes the
     * call finish its work before returning, and SW_HIDE passes a hidden show state to the child.
     */
    private fun buildRunAsShellExecuteExInfo(
        executableAbsolutePath: String,
        parameters: String,
        directory: String?,
    ): ShellAPI.SHELLEXECUTEINFO {
        val execInfo = ShellAPI.SHELLEXECUTEINFO()
        execInfo.cbSize = execInfo.size()
        // 0x40 = SEE_MASK_NOCLOSEPROCESS: нужен дескриптор процесса для ожидания завершения
        execInfo.fMask = Shell32.SEE_MASK_NOCLOSEPROCESS or SEE_MASK_NOASYNC_WIN32
        execInfo.lpVerb = "runas"
        execInfo.lpFile = executableAbsolutePath
        execInfo.lpParameters = parameters
        execInfo.lpDirectory = directory
        execInfo.nShow = WinUser.SW_HIDE
        return execInfo
    }

    /**
     * Re-reads the structure and returns the handle only when both the JNA object and its native
     * value are non-zero.
     */
    private fun readProcessHandleAfterSuccessfulShellExecuteEx(execInfo: ShellAPI.SHELLEXECUTEINFO): WinNT.HANDLE? {
        execInfo.read()
        val rawHandle = execInfo.hProcess
        val handlePointer = rawHandle?.pointer
        if (rawHandle == null || handlePointer == null || Pointer.nativeValue(handlePointer) == 0L) {
            return null
        }
        return rawHandle
    }

    /**
     * WAIT_OBJECT_0 means the process handle was signalled, that is, the child exited, and it maps
     * to Success. The timeout maps to WaitTimeout, and WAIT_FAILED or any other value maps to
     * WaitFailed.
     */
    private fun waitForProcessExitOutcome(processHandle: WinNT.HANDLE, timeoutMs: Int): WindowsElevatedLaunchAwaitOutcome {
        val waitResult = Kernel32.INSTANCE.WaitForSingleObject(processHandle, timeoutMs)
        when (waitResult) {
            WinBase.WAIT_FAILED -> {
                logShellExecuteFailure(operation = "WaitForSingleObject(WAIT_FAILED)")
                return WindowsElevatedLaunchAwaitOutcome.WaitFailed
            }
            WAIT_TIMEOUT_WIN32 -> {
                logShellExecuteFailure(operation = "WaitForSingleObject(WAIT_TIMEOUT)")
                return WindowsElevatedLaunchAwaitOutcome.WaitTimeout
            }
            WinBase.WAIT_OBJECT_0 -> return WindowsElevatedLaunchAwaitOutcome.Success
            else -> {
                logShellExecuteFailure(operation = "WaitForSingleObject(unexpected=$waitResult)")
                return WindowsElevatedLaunchAwaitOutcome.WaitFailed
            }
        }
    }

    /**
     * Runs from finally, so runCatching swallows any error here to keep it from replacing the real
     * outcome or exception. The zero check avoids closing an empty handle.
     */
    private fun closeShellExecuteProcessHandleIfPresent(execInfo: ShellAPI.SHELLEXECUTEINFO) {
        runCatching {
            execInfo.read()
            val rawHandle = execInfo.hProcess
            val handlePointer = rawHandle?.pointer
            if (rawHandle != null && handlePointer != null && Pointer.nativeValue(handlePointer) != 0L) {
                Kernel32.INSTANCE.CloseHandle(rawHandle)
            }
        }
    }

    /**
     * Example: " C:\work " becomes "C:\work", and "" or "   " becomes null.
     */
    private fun normalizedWorkingDirectoryOrNull(workingDirectoryOrNull: String?): String? =
        workingDirectoryOrNull?.trim()?.takeIf { it.isNotEmpty() }

    private fun coerceAwaitTimeoutMsToInt(awaitChildExitTimeoutMs: Long): Int =
        awaitChildExitTimeoutMs.coerceIn(1L, Int.MAX_VALUE.toLong()).toInt()

    /**
     * Builds one warning line from whatever is known. Explicit lpFile, lpParameters and
     * lpDirectory override the values in execInfo, and each null part is left out.
     */
    private fun logShellExecuteFailure(
        operation: String,
        execInfo: ShellAPI.SHELLEXECUTEINFO? = null,
        shellExecuteReturnCode: Long? = null,
        throwable: Throwable? = null,
        lpFile: String? = null,
        lpParameters: String? = null,
        lpDirectory: String? = null,
    ) {
        val lastError = Native.getLastError()
        // Re-reading hInstApp is wrapped in runCatching, so a failing read drops that field
        // instead of breaking the log call.
        val hInstApp = execInfo?.let { info ->
            runCatching {
                info.read()
                info.hInstApp?.let { instance -> Pointer.nativeValue(instance.pointer) }
            }.getOrNull()
        }
        val resolvedLpFile = lpFile ?: execInfo?.lpFile
        val resolvedLpParameters = lpParameters ?: execInfo?.lpParameters
        val resolvedLpDirectory = lpDirectory ?: execInfo?.lpDirectory
        val detail = buildString {
            append("Windows elevation Shell call failed [")
            append(operation)
            append("]: GetLastError=")
            append(lastError)
            hInstApp?.let {
                append(", hInstApp=")
                append(it)
            }
            shellExecuteReturnCode?.let {
                append(", shellExecuteReturnCode=")
                append(it)
            }
            resolvedLpFile?.let {
                append(", lpFile=")
                append(it)
            }
            resolvedLpParameters?.let {
                append(", lpParameters=")
                append(it)
            }
            resolvedLpDirectory?.let {
                append(", lpDirectory=")
                append(it)
            }
            // Only the exception's class name is logged, not its message or stack trace.
            throwable?.let {
                append(", exception=")
                append(it::class.simpleName)
            }
        }
        LauncherLogger.w(LOG_TAG) { detail }
    }
}
