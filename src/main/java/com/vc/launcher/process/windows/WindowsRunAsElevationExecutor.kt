/*
 * Declares two elevated-launch requests: one reports a WindowsElevatedLaunchOutcome without
 * awaiting exit, the other awaits child exit up to a millisecond timeout.
 */
package com.vc.launcher.process.windows

internal interface WindowsRunAsElevationExecutor {
    fun requestElevatedLaunchWithoutAwaitingChildExit(
        executableAbsolutePath: String,
        parametersOrNull: String?,
        workingDirectoryOrNull: String?,
    ): WindowsElevatedLaunchOutcome

    /**
     * Unlike the non-waiting request, parameters here are non-null.
     */
    fun requestElevatedLaunchAwaitingChildExit(
        executableAbsolutePath: String,
        parameters: String,
        workingDirectoryOrNull: String?,
        awaitChildExitTimeoutMs: Long,
    ): WindowsElevatedLaunchAwaitOutcome
}
