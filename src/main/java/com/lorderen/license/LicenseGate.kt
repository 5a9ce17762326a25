package com.lorderen.license

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.lorderen.data.AppConfig
import com.lorderen.data.ConfigRepository
import com.lorderen.data.LicenseConfig
import kotlinx.coroutines.delay

/**
 * The licence lock, kept in SharedPreferences so that it holds across restarts. Only the server's
 * license opens or closes it; with nothing stored it is open.
 */
class LicenseGate(private val context: Context) {
    private val prefs = context.getSharedPreferences("license_gate", Context.MODE_PRIVATE)

    fun isLocked(): Boolean = prefs.getBoolean(KEY_LOCKED, false)

    fun applyServerState(license: LicenseConfig) {
        prefs.edit().putBoolean(KEY_LOCKED, license.locked).apply()
    }

    /** With no license in the config, the prior state is kept. */
    fun revalidate(config: AppConfig, onResult: (Boolean) -> Unit) {
        config.license?.let { applyServerState(it) }
        onResult(isLocked())
    }

    /**
     * While locked, once a minute while the activity is started, asks the site again and applies
     * its license; ends once unlocked.
     */
    suspend fun startBackgroundTick(lifecycle: Lifecycle, onResult: (Boolean) -> Unit) {
        val repository = ConfigRepository(context)
        while (isLocked()) {
            delay(60_000)
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) continue
            if (repository.fetchRemoteConfig()) revalidate(repository.configState.value, onResult)
        }
    }

    private companion object {
        const val KEY_LOCKED = "license_locked"
    }
}
