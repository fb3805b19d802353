/*
 * Represents the result of reading elevation as either an elevated or not-elevated flag, or a
 * failure naming the failing step with its integer error code.
 */
package com.vc.launcher.process.windows

/** Outcome of reading a process token's TokenElevation. */
sealed interface WindowsTokenElevationRead {
    data class Success(val isElevated: Boolean) : WindowsTokenElevationRead
    data class OpenProcessTokenFailed(val lastError: Int) : WindowsTokenElevationRead
    data class GetTokenInformationFailed(val lastError: Int) : WindowsTokenElevationRead
}
