package com.vc.launcher.process.windows

/**
 * Outcome of an elevated launch that waits for the child process to exit (see [WindowsElevatedLaunchOutcome] for the non-waiting variant).
 */
internal sealed interface WindowsElevatedLaunchAwaitOutcome {
    /**
     * Only `WaitTimeout` and `WaitFailed` report a launch that started but whose exit was not
     * observed.
     */
    data object Success : WindowsElevatedLaunchAwaitOutcome
    data object UserCancelled : WindowsElevatedLaunchAwaitOutcome
    data object LaunchFailed : WindowsElevatedLaunchAwaitOutcome
    data object WaitTimeout : WindowsElevatedLaunchAwaitOutcome
    data object WaitFailed : WindowsElevatedLaunchAwaitOutcome
}
