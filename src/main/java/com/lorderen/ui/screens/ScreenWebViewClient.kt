/*
 * Tracks main-page loading and errors in Compose state, and decides which links leave the WebView
 * for other apps. A page start sets the loading flag and clears the error flag. A finished page
 * clears loading and runs style and script injection again. Only main-frame errors raise
 * pageLoadErrorOccurred. shouldOverrideUrlLoading sends configured social or payment domains, and
 * tel, sms, mailto, market and intent links, to an external activity through context.
 */
package com.lorderen.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import com.lorderen.data.AppConfig

internal class ScreenWebViewClient(
    private val isLoadingPage: MutableState<Boolean>,
    private val pageLoadErrorOccurred: MutableState<Boolean>,
    private val webView: WebView,
    private val config: AppConfig,
    private val context: Context
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        isLoadingPage.value = true
        // The error flag is reset at each start, so a failed page is cleared as soon as a retry
        // begins.
        pageLoadErrorOccurred.value = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        isLoadingPage.value = false
        injectCustomStylesAndScripts(view ?: webView, config)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Errors in subresources such as images or scripts are ignored, so only a failed main
        // document marks the page as errored.
        if (request?.isForMainFrame == true) {
            pageLoadErrorOccurred.value = true
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // With no request or URL, false is returned and the WebView loads as usual.
        val url = request?.url?.toString() ?: return false
        
        // A domain matches the link's host or its subdomains, case-insensitively.
        val host = request?.url?.host.orEmpty()
        // For example, with domain example.com, the hosts example.com and m.EXAMPLE.com match, but
        // badexample.com does not because the dot is required. The list only counts when
        // socialMediaRedirect is on.
        val isExternalSocialLink = config.deepLinking.socialMediaRedirect && config.deepLinking.customExternalDomains.any { domain ->
            host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
        }
        
        // Uses the same host rule as above, and only applies when shaparakRedirectExternal is on.
        val isPaymentGatewayLink = config.paymentGateways.shaparakRedirectExternal && config.paymentGateways.customPaymentDomains.any { domain ->
            host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
        }

        // Handle custom schemes: tel:, mailto:, sms:, market://, intent://
        val isCustomScheme = url.startsWith("intent://") || 
                             url.startsWith("tel:") || 
                             url.startsWith("sms:") || 
                             url.startsWith("mailto:") || 
                             url.startsWith("market://")

        // Social and payment matches go out through ACTION_VIEW even for plain https links, so
        // those pages never load inside the WebView.
        if (isExternalSocialLink || isPaymentGatewayLink || isCustomScheme) {
            try {
                // An intent: link names its own intent; as a browser does, it may only open
                // browsable activities and names no component.
                val intent = if (url.startsWith("intent:")) {
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        component = null
                        selector = null
                    }
                } else Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // This throws ActivityNotFoundException when no installed app can handle the
                // intent, which sends control to the catch below.
                context.startActivity(intent)
                return true // Handled, meaning WebView won't navigate to it
            } catch (e: Exception) {
                // A failed social or payment link returns false, so that page opens inside the
                // WebView instead.
                return isCustomScheme // if custom scheme fails, we still cancel navigation in WebView
            }
        }
        return false // let WebView handle normally
    }
}
