package com.vc.launcher.process.windows

/** Outcome of an elevated launch that does not wait for the child process to exit. */
internal sealed interface WindowsElevatedLaunchOutcome {
    /**
     * A cancelled UAC prompt stays separate from `Failed` so callers can treat it differently.
     */
    data object Launched : WindowsElevatedLaunchOutcome
    data object UserCancelled : WindowsElevatedLaunchOutcome
    data object Failed : WindowsElevatedLaunchOutcome
}
