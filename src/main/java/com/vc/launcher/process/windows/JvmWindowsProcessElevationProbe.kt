/*
 * Decides whether the current Windows process runs elevated. It hands token reads to an injectable
 * API and turns every failure, whether thrown or reported, into false with a debug log. A fake API
 * can be passed through the constructor in place of the JNA default.
 */
package com.vc.launcher.process.windows

import com.vc.launcher.logging.LauncherLogger

/**
 * JNA-backed Windows elevation: opens the current process token and queries
 * [WinNT.TOKEN_ELEVATION] via `TokenIsElevated`.
 *
 * Token I/O goes only through [WindowsProcessTokenElevationApi]; this type owns policy
 * (logging, safe default).
 */
class JvmWindowsProcessElevationProbe(
    private val tokenElevationApi: WindowsProcessTokenElevationApi = JnaWindowsProcessTokenElevationApi,
) : WindowsProcessElevationProbe {
    private companion object {
        const val LOG_TAG = "WindowsElevationProbe"
    }

    /**
     * Exceptions from the token API are caught here, so callers never see a throw and get false
     * instead.
     */
    override fun isCurrentProcessElevated(): Boolean =
        runCatching { readElevationFromTokenApi() }
            .onFailure { error ->
                LauncherLogger.d(LOG_TAG) {
                    "JNA: failed to read process elevation token; treating as non-elevated (${error::class.simpleName})"
                }
            }.getOrDefault(false)

    /**
     * Only a Success result can yield true; both Win32 failures log the failing call and report
     * non-elevated.
     */
    private fun readElevationFromTokenApi(): Boolean =
        when (val read = tokenElevationApi.readTokenElevation()) {
            is WindowsTokenElevationRead.Success -> read.isElevated
            is WindowsTokenElevationRead.OpenProcessTokenFailed -> {
                logWin32Failure("OpenProcessToken", read.lastError)
                false
            }
            is WindowsTokenElevationRead.GetTokenInformationFailed -> {
                logWin32Failure("GetTokenInformation", read.lastError)
                false
            }
        }

    private fun logWin32Failure(
        operation: String,
        lastError: Int,
    ) {
        LauncherLogger.d(LOG_TAG) {
            "JNA: $operation failed (GetLastError=$lastError); treating as non-elevated"
        }
    }
}
