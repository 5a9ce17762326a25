/*
 * Checks the splash shown between the gate and the web page. The first test restarts into a cached
 * config so the splash uses the served duration and position from its first frame. With the
 * compose clock stopped, it steps time to find the moment the WebView first appears. The media
 * test switches splash styles across launches and checks that each style fetches its media_url
 * from the site or hands it to a VideoView.
 */
package com.lorderen

import android.widget.VideoView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 7: the splash. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val loading = "درحال بارگذاری..."

    /**
     * The WebView is an Android view, not a compose node, so its presence is found by walking the
     * window's view tree.
     */
    private fun webShown(scenario: androidx.test.core.app.ActivityScenario<MainActivity>) =
        scenario.get { a -> views(a.window.decorView).any { it is android.webkit.WebView } }

    @Test fun bundledImageForItsDurationAndExitThenTheWebPage() {
        // A 1000 ms splash placed at the bottom.
        stands.site.config = """{"webview_url":"https://mysite.example/","app_name":"فروشگاه","splash":{"duration_ms":1000,"position":"bottom"}}"""
        // The second launch begins from the cached config, so the splash already has these
        // settings.
        val scenario = rule.restartInTest()
        // With auto-advance off, time moves only through advanceTimeBy, which makes the step
        // checks below exact.
        rule.mainClock.autoAdvance = false
        val image = rule.onNodeWithContentDescription("فروشگاه").assertIsDisplayed().fetchSemanticsNode().boundsInRoot
        // bottom puts the image's top below half the window height.
        assertTrue(image.top > scenario.get { it.window.decorView.height } / 2)
        assertEquals(1, rule.onAllNodesWithTextCount("فروشگاه"))
        assertEquals(1, rule.onAllNodesWithTextCount(loading))
        // At 1450 ms the web page is not yet shown, but at 1550 ms it is. So the 1000 ms duration
        // plus the exit animation ends between 450 and 550 ms after the duration.
        rule.mainClock.advanceTimeBy(1_450)
        assertEquals(false, webShown(scenario))
        rule.mainClock.advanceTimeBy(100)
        assertEquals(0, rule.onAllNodesWithTextCount("فروشگاه"))
        assertEquals(true, webShown(scenario))
    }

    @Test fun mediaStylesLoadTheirUrls() {
        stands.site.config = """{"webview_url":"https://mysite.example/","loading":{"show_in_splash":false},
            "splash":{"style":"icon","media_url":"https://mysite.example/files/banner.png?splash"}}"""
        launchApp().use {
            rule.passGate()
            // The site logs each request as host, a space, then path and query, and seeing this
            // one means the icon style loaded its URL.
            rule.await { "mysite.example /files/banner.png?splash" in stands.site.requests }
            // show_in_splash false hides the loading text during the splash.
            assertEquals(0, rule.onAllNodesWithTextCount(loading))
        }
        stands.site.config = """{"webview_url":"https://mysite.example/","splash":{"style":"gif","media_url":"https://mysite.example/files/anim.gif?splash"}}"""
        launchApp().use { rule.await { "mysite.example /files/anim.gif?splash" in stands.site.requests } }

        stands.site.config = """{"webview_url":"https://mysite.example/","splash":{"style":"video","media_url":"https://mysite.example/files/clip.mp4"}}"""
        val scenario = launchApp()
        // The video style puts a VideoView into the view tree, whose URI is checked next.
        rule.await { scenario.get { a -> views(a.window.decorView).any { it is VideoView } } }
        val video = scenario.get { a -> views(a.window.decorView).filterIsInstance<VideoView>().single() }
        assertEquals("https://mysite.example/files/clip.mp4", shadowOf(video).videoURIString)
    }
}
