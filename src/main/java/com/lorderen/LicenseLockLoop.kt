/*
 * Runs only if already locked: every minute it refetches remote config, re-reads the gate's lock
 * state and returns once unlocked.
 */
package com.lorderen

import androidx.compose.runtime.MutableState
import com.lorderen.license.LicenseGate
import kotlinx.coroutines.delay

suspend fun runLicenseLockLoop(
    activity: MainActivity,
    gate: LicenseGate,
    licenseLocked: MutableState<Boolean>,
) {
    if (!licenseLocked.value) return
    while (true) {
        delay(60_000)
        activity.configRepository.fetchRemoteConfig()
        licenseLocked.value = gate.isLocked()
        if (!licenseLocked.value) return
    }
}
