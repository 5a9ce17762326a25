/*
 * Shows or hides the status bar based on the config, the current screen and the demo phase, using
 * the insets controller on Android 11+ and the fullscreen window flag below that.
 */
package com.lorderen

import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorderen.data.AppConfig

/**
 * splashFs and introFs ask for fullscreen on only the splash or intro screen; for example, outside
 * demo mode with config fullscreen off, the Splash screen with splashFs true hides the bar.
 */
internal suspend fun MainActivity.applyStatusBarVisibility(splashFs: Boolean, introFs: Boolean, demoPhase: MutableState<String>, appConfig: State<AppConfig>, currentScreen: MutableState<ScreenState>) {
    // Demo mode outside the testing phase always shows the status bar.
    val shouldHide = !(demoHooks.available && demoPhase.value != "testing") &&
            (appConfig.value.fullscreenEnabled || (currentScreen.value is ScreenState.Splash && splashFs) ||
            (currentScreen.value is ScreenState.Intro && introFs))
    if (shouldHide) {
        // When the insets controller is null, the safe call skips the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.show(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
