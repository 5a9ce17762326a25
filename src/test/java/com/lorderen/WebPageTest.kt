/*
 * Opens the web page under different site configs and inspects the activity's WebView through
 * Robolectric shadows: the loaded URL, JavaScript, cache mode, user agent and the pull-to-refresh
 * container. The WebChromeClient and WebViewClient callbacks are called by hand to drive the
 * loading overlay and the custom CSS/JS injection. A config change applies only after some launch
 * has cached the new JSON, so tests wait on cached_config_json before relaunching.
 */
package com.lorderen

import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onNodeWithText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorderen.data.LoadingConfig
import com.lorderen.ui.components.AppLoadingIndicator
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 9: the web page, its WebView settings, loading overlay and injected custom code. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val loading = "درحال بارگذاری..."

    @Test fun loadsTheUrlInThePreloadedWebViewWithItsSettings() {
        // cache_mode "none" should give LOAD_NO_CACHE, display_mode "desktop" a Windows agent, and
        // pull_to_refresh false a disabled SwipeRefreshLayout.
        stands.site.config = """{"webview_url":"https://mysite.example/","cache_mode":"none","display_mode":"desktop","pull_to_refresh":false}"""
        val scenario = rule.openWebPage()
        scenario.onActivity { activity ->
            val webView = activity.webView()
            // The page must reuse the preloaded instance rather than build a new WebView.
            assertSame(activity.preloadedWebView, webView)
            assertEquals("https://mysite.example/", shadowOf(webView).lastLoadedUrl)
            assertTrue(webView.settings.javaScriptEnabled)
            assertEquals(WebSettings.LOAD_NO_CACHE, webView.settings.cacheMode)
            assertTrue(webView.settings.userAgentString.startsWith("Mozilla/5.0 (Windows NT 10.0"))
            // The cast assumes the WebView's direct parent is the SwipeRefreshLayout; any other
            // layout throws ClassCastException here.
            assertFalse((webView.parent as SwipeRefreshLayout).isEnabled)
        }
        // Back to mobile: the same preloaded WebView leaves the desktop agent.
        stands.site.config = """{"webview_url":"https://mysite.example/"}"""
        // Waits until the cache holds exactly the new config and then skips the splash on that
        // same launch, so the agent checked is the one set from the mobile config.
        launchApp().also { rule.await { prefs().getString("cached_config_json", null) == stands.site.config }; rule.skipSplash() }.onActivity {
            assertTrue(it.webView().settings.userAgentString.endsWith(" AppPashWebView/6.0.0"))
            assertFalse(it.webView().settings.userAgentString.contains("Windows"))
        }
    }

    @Test fun mobileUserAgentAndPullToRefreshByDefault() {
        val scenario = rule.openWebPage()
        scenario.onActivity { activity ->
            val webView = activity.webView()
            // With no cache_mode, display_mode or pull_to_refresh keys, the defaults are
            // LOAD_DEFAULT, the mobile agent with its suffix and an enabled refresh layout.
            assertEquals(WebSettings.LOAD_DEFAULT, webView.settings.cacheMode)
            assertTrue(webView.settings.userAgentString.endsWith(" AppPashWebView/6.0.0"))
            assertFalse(webView.settings.userAgentString.contains("Windows"))
            assertTrue((webView.parent as SwipeRefreshLayout).isEnabled)
        }
    }

    @Test fun loadingOverlayShowsWhileThePageLoads() {
        // The icon is placed at the bottom and the text at the top, to be checked by position
        // below.
        stands.site.config = """{"webview_url":"https://mysite.example/","loading":{"icon_raw_url":"https://mysite.example/files/banner.png?loading",
            "icon_position":"bottom","text_position":"top","text":"صبر کنید"}}"""
        val scenario = rule.openWebPage()
        // The stub site records each request as "host path?query", so this waits until the loading
        // icon itself has been fetched.
        rule.await { "mysite.example /files/banner.png?loading" in stands.site.requests }
        val text = rule.onNodeWithText("صبر کنید").fetchSemanticsNode().boundsInRoot
        // text_position "top" must keep the text's bottom edge inside the top third of the window.
        assertTrue(text.bottom < scenario.get { it.window.decorView.height } / 3)
        // A progress of 45 must show up as a 0.45 fraction, which the next line finds on two
        // nodes.
        scenario.onActivity { val web = it.webView(); shadowOf(web).webChromeClient.onProgressChanged(web, 45) }
        assertEquals(2, rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.45f, 0f..1f))).fetchSemanticsNodes().size)
        scenario.onActivity { val web = it.webView(); shadowOf(web).webViewClient.onPageFinished(web, "https://mysite.example/") }
        // Moves the compose clock one second past onPageFinished, after which neither the
        // configured text nor the default loading text remains.
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(0, rule.onAllNodesWithTextCount("صبر کنید"))
        assertEquals(0, rule.onAllNodesWithTextCount(loading))
    }

    @Test fun loadingTextShowsWithoutTheIconAtTheSamePosition() {
        // Sets the indicator directly with a default LoadingConfig and showIcon false, so the
        // default loading text must still appear exactly once.
        launchApp().onActivity { it.setContent { AppLoadingIndicator(LoadingConfig(), showIcon = false) } }
        assertEquals(1, rule.onAllNodesWithTextCount(loading))
    }

    @Test fun customCodeIsInjectedFromSeventyPercentWithItsPrecedence() {
        // Both the top-level custom_css/custom_js and a custom_code block are given; the checks
        // below expect only custom_code's values to be used.
        stands.site.config = """{"webview_url":"https://mysite.example/","custom_css":"p{margin:0}","custom_js":"window.top=1",
            "custom_code":{"hide_header":true,"hide_menu":true,"menu_selectors":"#nav","custom_hide_selectors":".ad",
            "custom_css":"body{color:red}","custom_js":"window.code=2"}}"""
        var scripts = injected(rule.openWebPage())
        val css = scripts[0]
        // hide_header puts header selectors first, then menu_selectors and custom_hide_selectors
        // each become a display:none rule, and custom_code's CSS follows them.
        assertTrue(css.startsWith("header, #header, .site-header"))
        assertTrue(css.contains("#nav { display: none !important; }\n.ad { display: none !important; }\nbody{color:red}"))
        // No hide_footer key means no footer rule, and the top-level CSS is left out while
        // custom_code is present.
        assertFalse(css.contains("footer") || css.contains("p{margin:0}"))
        assertEquals("window.code=2", scripts[1])

        // Without custom_code, the top-level CSS and JS are injected unchanged.
        stands.site.config = """{"webview_url":"https://mysite.example/","custom_css":"p{margin:0}","custom_js":"window.top=1"}"""
        launchApp().use { rule.await { prefs().getString("cached_config_json", null) == stands.site.config } }
        scripts = injected(launchApp().also { rule.skipSplash() })
        assertEquals(listOf("p{margin:0}", "window.top=1"), scripts)
    }

    /** What the page's clients inject at 70 % progress (none at 50 %), decoded; the same again at its finish. */
    private fun injected(scenario: androidx.test.core.app.ActivityScenario<MainActivity>): List<String> {
        // Collects every script passed to evaluateJavascript by the recorder WebView below instead
        // of running it.
        val scripts = mutableListOf<String>()
        scenario.onActivity { activity ->
            val recorder = object : WebView(activity) {
                override fun evaluateJavascript(script: String, resultCallback: android.webkit.ValueCallback<String>?) { scripts += script }
            }
            val chrome = shadowOf(activity.webView()).webChromeClient
            // Progress 50 must inject nothing and progress 70 exactly two scripts, the CSS first
            // and then the JS.
            chrome.onProgressChanged(recorder, 50)
            assertEquals(0, scripts.size)
            chrome.onProgressChanged(recorder, 70)
            assertEquals(2, scripts.size)
            // A finished page must repeat the same two scripts, giving four in all.
            shadowOf(activity.webView()).webViewClient.onPageFinished(recorder, "https://mysite.example/")
            assertEquals("the page's finish injects again", scripts.subList(0, 2), scripts.subList(2, 4))
        }
        // Each script carries its payload inside atob('...'); for example
        // atob('d2luZG93LmNvZGU9Mg==') decodes to window.code=2. The !! throws if a script has no
        // atob call.
        return scripts.take(2).map { String(Base64.getDecoder().decode(Regex("atob\\('([^']*)'\\)").find(it)!!.groupValues[1])) }
    }
}
