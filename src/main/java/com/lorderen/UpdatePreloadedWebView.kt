package com.lorderen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorderen.data.AppConfig

internal suspend fun MainActivity.updatePreloadedWebView(demoPhase: MutableState<String>, appConfig: State<AppConfig>) {
    // In demo mode the WebView is used only during the testing phase; in normal mode always.
    val webViewWillBeUsed = (!demoHooks.available || demoPhase.value == "testing")
    // If the WebView will be used but preloading is off, neither branch runs and any existing
    // preloaded instance stays.
    if (webViewWillBeUsed && appConfig.value.splash.preloadWebview) {
        setupPreloadedWebView(appConfig.value.webviewUrl, appConfig.value.displayMode, appConfig.value.cacheMode)
    } else if (!webViewWillBeUsed) {
        // WebView is not used right now — drop any preloaded instance.
        preloadedWebView = null
    }
}
