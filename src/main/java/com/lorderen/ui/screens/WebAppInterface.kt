package com.lorderen.ui.screens

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * JavaScript to Native bridge. Allows the website loaded from the trusted host
 * to trigger native system actions (like closing the application).
 */
class WebAppInterface(
    private val context: Context,
    private val onExit: () -> Unit,
    private val webViewRef: WeakReference<WebView?>,
    private val trustedHost: String?
) {
    @JavascriptInterface
    fun closeApp() {
        // The page calls this on the WebView's JavaBridge thread, and the WebView may only be read
        // on the main thread, so the check runs there.
        Handler(Looper.getMainLooper()).post {
            // The WebView is held weakly; once it has been collected, the URL is null and the call
            // does nothing.
            val webView = webViewRef.get()
            val currentUrl = webView?.url
            var currentHost: String? = null
            if (currentUrl != null) {
                try {
                    val uri = Uri.parse(currentUrl)
                    currentHost = uri.host?.lowercase(Locale.ROOT)
                } catch (e: Exception) {
                    currentHost = null
                }
            }
        
            val sanitizedTrustedHost = trustedHost?.lowercase(Locale.ROOT)
        
            // Strict security barrier: Only close if we are on the designated trusted domain (or subdomains)
            if (sanitizedTrustedHost != null && sanitizedTrustedHost.isNotBlank() && currentHost != null) {
                // Matches the host itself or any subdomain: trusted "example.com" accepts
                // "shop.example.com" but not "badexample.com".
                if (currentHost == sanitizedTrustedHost || currentHost.endsWith(".$sanitizedTrustedHost")) {
                    (context as? Activity)?.finish() ?: onExit()
                }
            }
        }
    }
}
