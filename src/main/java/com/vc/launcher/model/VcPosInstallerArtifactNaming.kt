/*
 * Recognizes installer zip file names by matching them against one case-insensitive pattern.
 */
package com.vc.launcher.model

/**
 * Primary deployment artifact: `VcPos-<label>-sync-<fromVersion>-to-<toVersion>.zip`.
 */
object VcPosInstallerArtifactNaming {

    const val PRODUCT_PREFIX: String = "VcPos"

    /**
     * The pattern requires the prefix, a non-empty label, then two digit-only versions, so
     * vcpos-beta-sync-12-to-13.ZIP matches while VcPos-beta-sync-1.2-to-2.zip does not.
     */
    val INSTALLER_ARTIFACT_ZIP_NAME_REGEX =
        Regex(
            "^" + Regex.escape(PRODUCT_PREFIX) + "-.+-sync-\\d+-to-\\d+\\.zip$",
            RegexOption.IGNORE_CASE,
        )

    fun matchesInstallerArtifactZipFileName(fileName: String): Boolean =
        INSTALLER_ARTIFACT_ZIP_NAME_REGEX.matches(fileName)
}
