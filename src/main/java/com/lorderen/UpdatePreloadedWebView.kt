package com.lorderen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorderen.data.AppConfig

internal suspend fun MainActivity.updatePreloadedWebView(demoPhase_: MutableState<String>, appConfig_: State<AppConfig>) {
    // In demo mode the WebView is used only during the testing phase; in normal mode always.
    val webViewWillBeUsed = (!demoHooks.available || demoPhase_.value == "testing")
    // If the WebView will be used but preloading is off, neither branch runs and any existing
    // preloaded instance stays.
    if (webViewWillBeUsed && appConfig_.value.splash.preloadWebview) {
        setupPreloadedWebView(appConfig_.value.webviewUrl, appConfig_.value.displayMode, appConfig_.value.cacheMode)
    } else if (!webViewWillBeUsed) {
        // WebView is not used right now — drop any preloaded instance.
        preloadedWebView = null
    }
}
