/*
 * Feeds the config's license data into the gate, then copies the gate's lock result into Compose
 * state.
 */
package com.lorderen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorderen.data.AppConfig
import com.lorderen.license.LicenseGate

internal suspend fun MainActivity.applyLicenseState(licenseGate: LicenseGate, appConfig_: State<AppConfig>, licenseLocked_: MutableState<Boolean>) {
    // Skipped when the config carries no license, so the gate keeps its current state.
    appConfig_.value.license?.let { licenseGate.applyServerState(it) }
    licenseLocked_.value = licenseGate.isLocked()
}
