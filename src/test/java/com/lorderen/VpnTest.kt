/*
 * Runs the app while the network reports Wi-Fi plus a VPN and checks that the VPN message appears
 * once the gate is passed. Retry keeps it up while the VPN remains and clears it once the VPN
 * goes, the dismiss button lets the app go on, and a cached config with vpn_dialog.enabled set to
 * false keeps the message from appearing.
 */
package com.lorderen

import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 16: the VPN dialog. */
@RunWith(RobolectricTestRunner::class)
class VpnTest {
    /**
     * JUnit applies order 0 outermost, so Stands wraps the compose rule.
     */
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val message = "لطفا فیلترشکن خود را خاموش کنید و مجدداً تلاش کنید."

    /**
     * Runs before each test, so every test starts with the VPN transport present.
     */
    @Before fun vpnOn() = network(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_VPN)

    @Test fun dialogCoversTheScreensAndRetryChecksAgain() {
        launchApp()
        rule.passGate()
        assertEquals(1, rule.onAllNodesWithTextCount(message))
        rule.onNodeWithText("تلاش مجدد").performClick()
        assertEquals(1, rule.onAllNodesWithTextCount(message))
        // Only once the network drops the VPN transport does the retry clear the message and let
        // loading begin.
        network(NetworkCapabilities.TRANSPORT_WIFI)
        rule.onNodeWithText("تلاش مجدد").performClick()
        assertEquals(0, rule.onAllNodesWithTextCount(message))
        assertEquals(1, rule.onAllNodesWithTextCount("درحال بارگذاری..."))
    }

    @Test fun dismissGoesOnAndAConfigCanTurnItOff() {
        launchApp().use {
            rule.passGate()
            rule.onNodeWithText("ادامه").performClick()
            assertEquals(0, rule.onAllNodesWithTextCount(message))
            rule.awaitConfig()
        }
        // The new config takes effect only after a launch has fetched and cached it, so the second
        // launch waits for a cache containing vpn_dialog, and the third launch is the one checked.
        stands.site.config = """{"webview_url":"https://mysite.example/","vpn_dialog":{"enabled":false}}"""
        launchApp().use { rule.await { prefs().getString("cached_config_json", null)!!.contains("vpn_dialog") } }
        launchApp()
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithTextCount(message))
    }
}
