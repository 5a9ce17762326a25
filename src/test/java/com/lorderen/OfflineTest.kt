/*
 * Covers the offline card, whose text comes from the config's offline_screen block. The first test
 * cuts the network only after the config is cached, so the card shows on the web page rather than
 * blocking the config fetch. It then checks that retry keeps the card until a transport returns.
 * The second test calls the WebViewClient's onReceivedError directly to show that only main-frame
 * failures raise the card.
 */
package com.lorderen

import android.net.NetworkCapabilities
import android.webkit.WebResourceError
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 13: the offline card. */
@RunWith(RobolectricTestRunner::class)
class OfflineTest {
    @get:Rule(order = 0) val stands = Stands("""{"webview_url":"https://mysite.example/","offline_screen":{"text":"اتصال برقرار نیست"}}""")
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val card = "اتصال برقرار نیست"
    private val retry = "تلاش مجدد برای اتصال"

    @Test fun noNetworkShowsTheCardAndRetryReloadsOnceBack() {
        val scenario = launchApp()
        rule.passGate()
        // The config must be cached before the network is cut, or the card text from
        // offline_screen would not be known yet.
        rule.awaitConfig()
        // With no transports the active network has no capabilities, which the app treats as
        // offline.
        network()
        rule.skipSplash()
        assertEquals(1, rule.onAllNodesWithTextCount(card))
        rule.onNodeWithText(retry).performClick()
        // A retry while still offline leaves the card up.
        assertEquals(1, rule.onAllNodesWithTextCount(card))
        network(NetworkCapabilities.TRANSPORT_WIFI)
        rule.onNodeWithText(retry).performClick()
        assertEquals(0, rule.onAllNodesWithTextCount(card))
        // reloadInvocations counts every WebView.reload call made so far in this run.
        assertEquals(2, scenario.get { shadowOf(it.webView()).reloadInvocations })
    }

    @Test fun onlyAMainFrameErrorShowsTheCard() {
        val scenario = rule.openWebPage()
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // A failed subresource (mainFrame = false) must leave the page as it is.
        scenario.onActivity { val web = it.webView(); shadowOf(web).webViewClient.onReceivedError(web, pageRequest("https://mysite.example/a.png", mainFrame = false), error) }
        assertEquals(0, rule.onAllNodesWithTextCount(card))
        // The same error for the main-frame request shows the card.
        scenario.onActivity { val web = it.webView(); shadowOf(web).webViewClient.onReceivedError(web, pageRequest("https://mysite.example/"), error) }
        assertEquals(1, rule.onAllNodesWithTextCount(card))
    }
}
