/*
 * Holds two optional directory paths as a kotlinx-serialized record; a path missing from the input
 * stays null.
 */
package com.vc.launcher.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserSettings(
    @SerialName("installerPackagesDirectoryPath") val installerPackagesDirectoryPath: String? = null,
    @SerialName("applicationInstallDirectoryPath") val applicationInstallDirectoryPath: String? = null,
)
