/*
 * Holds release sync progress as a serializable record; each field defaults to null, so missing
 * keys decode to null.
 */
package com.vc.launcher.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SoftwareReleaseSyncState(
    @SerialName("catalogSyncCursor")
    val catalogSyncCursor: Int? = null,
    @SerialName("installedRevision")
    val installedRevision: Int? = null,
    @SerialName("lastUpdateCheckEpochMs")
    val lastUpdateCheckEpochMs: Long? = null,
)
