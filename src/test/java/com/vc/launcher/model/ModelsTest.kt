/*
 * Checks that the settings and sync-state models decode from JSON with keys left out, filling the
 * rest with defaults, and that installer zip names pass only with digit revisions and a .zip
 * extension.
 */
package com.vc.launcher.model

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json

class ModelsTest {
    @Test
    fun `settings and sync state decode with keys missing`() {
        assertEquals(UserSettings(), Json.decodeFromString<UserSettings>("{}"))
        assertEquals(
            UserSettings(applicationInstallDirectoryPath = "C:\\VC POS"),
            Json.decodeFromString<UserSettings>("""{"applicationInstallDirectoryPath":"C:\\VC POS"}"""),
        )
        assertEquals(
            SoftwareReleaseSyncState(installedRevision = 7),
            Json.decodeFromString<SoftwareReleaseSyncState>("""{"installedRevision":7}"""),
        )
    }

    @Test
    fun `installer zip names need digit versions and the zip extension`() {
        assertTrue(VcPosInstallerArtifactNaming.matchesInstallerArtifactZipFileName("vcpos-a-b-sync-12-to-13.zip"))
        // The two rejected names differ from an accepted form by a non-digit revision (1x) and by
        // a .tar extension.
        assertFalse(VcPosInstallerArtifactNaming.matchesInstallerArtifactZipFileName("VcPos-a-sync-12-to-1x.zip"))
        assertFalse(VcPosInstallerArtifactNaming.matchesInstallerArtifactZipFileName("VcPos-a-sync-12-to-13.tar"))
    }
}
