/*
 * Maps the config's orientation setting onto the activity's requested orientation.
 */
package com.lorderen

import android.content.pm.ActivityInfo
import androidx.compose.runtime.State
import com.lorderen.data.AppConfig

/**
 * Applies the orientation lock from the app config.
 */
internal suspend fun MainActivity.applyOrientationLock(appConfig: State<AppConfig>) {
    try {
        // Lowercased so that matching ignores case; for example "Portrait" still locks portrait.
        val locked = appConfig.value.orientationLock.lowercase()
        // Any other value lets the system choose the orientation.
        requestedOrientation = when (locked) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    } catch (e: Exception) {
        // Failures are only logged, and the orientation set before stays.
        e.printStackTrace()
    }
}
