/*
 * Checks the remote config cycle: what the app shows before any fetch and how a good answer is
 * cached verbatim, then applied to the title and WebView. It also checks that a licence-only
 * answer changes only the licence notice, and what stays when nothing is cached.
 */
package com.lorderen

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 1: start with the cached config or the defaults; fetch, cache and apply the site's. */
@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    @get:Rule(order = 0) val stands = Stands(null)
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Test fun startsWithCachedConfigElseDefaults() {
        // The first launch has no cache, so the status bar takes 0xFF01A0A4; the test also waits
        // for the config request before closing.
        launchApp().use {
            assertEquals(0xFF01A0A4.toInt(), it.get { a -> a.window.statusBarColor })
            rule.await { "wp-site.example ${stubs.StubSite.CONFIG_PATH}" in stands.site.requests }
        }
        // commit writes synchronously, so the cache is in place before the second launch; the
        // six-digit colour comes back opaque, as 0xFF123456.
        prefs().edit().putString("cached_config_json", """{"status_bar_color":"#123456"}""").commit()
        launchApp().use { assertEquals(0xFF123456.toInt(), it.get { a -> a.window.statusBarColor }) }
    }

    @Test fun goodAnswerIsCachedAsSentAndApplied() {
        val body = """{"webview_url":"https://app.example/home","app_name":"Shop"}"""
        stands.site.config = body
        val scenario = launchApp()
        rule.passGate()
        rule.awaitConfig()
        // The cached string must equal the body exactly as served, not a re-serialised copy.
        assertEquals(body, prefs().getString("cached_config_json", null))
        assert("mysite.example ${stubs.StubSite.CONFIG_PATH}" in stands.site.requests)
        rule.waitForIdle()
        rule.onNodeWithText("Shop").assertIsDisplayed()
        rule.skipSplash()
        assertEquals("https://app.example/home", scenario.get { shadowOf(it.webView()).lastLoadedUrl })
    }

    @Test fun lockNoticeMergesOnlyTheLicense() {
        val body = """{"webview_url":"https://app.example/","app_name":"Shop"}"""
        stands.site.config = body
        launchApp().use { rule.passGate(); rule.awaitConfig() }
        // This answer has an empty webview_url and only a license; the support number must appear
        // while the cache still holds the first body.
        stands.site.config = """{"webview_url":"","license":{"support":"02188776655"}}"""
        launchApp()
        rule.await { stands.site.requests.size >= 3 }
        rule.await { rule.onAllNodesWithTextCount("📞 تماس با پشتیبانی: 02188776655") == 1 }
        assertEquals(body, prefs().getString("cached_config_json", null))
    }

    @Test fun failedFetchKeepsTheState() {
        val scenario = launchApp()
        rule.passGate()
        rule.await { "mysite.example ${stubs.StubSite.CONFIG_PATH}" in stands.site.requests }
        rule.skipSplash()
        assertNull(prefs().getString("cached_config_json", null))
        assertEquals("https://mysite.example/", scenario.get { shadowOf(it.webView()).lastLoadedUrl })
    }
}
