/*
 * Sets or clears FLAG_SECURE on the activity window from the current screenshotDisabled value; it
 * reads the state once, so it must be called again after the config changes.
 */
package com.lorderen

import android.view.WindowManager
import androidx.compose.runtime.State
import com.lorderen.data.AppConfig

// Config'te ekran görüntüsü kapalıysa FLAG_SECURE eklenir, değilse kaldırılır.
class ScreenshotFlag {
    fun applyScreenshotFlag(activity: android.app.Activity, appConfig: State<AppConfig>) {
        if (appConfig.value.screenshotDisabled) {
            // Passing the same constant as both value and mask changes only that window flag.
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
