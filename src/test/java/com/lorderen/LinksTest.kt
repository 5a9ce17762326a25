/*
 * Checks which URLs the page's WebViewClient hands to other apps and which stay in the WebView,
 * and who may call the page's closeApp bridge. goingOut calls shouldOverrideUrlLoading for each
 * URL inside the activity and compares its return value with the activity, if any, that the shadow
 * application records. The host lists and switches come from the served config, so the second test
 * swaps the config before opening the page.
 */
package com.lorderen

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.lorderen.ui.screens.WebAppInterface
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 10: links that go to other apps, and the page's closeApp bridge. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /** Which of the urls the page's client hands to other apps, as ACTION_VIEW. */
    private fun goingOut(scenario: androidx.test.core.app.ActivityScenario<MainActivity>, urls: List<String>) = scenario.get { activity ->
        val web = activity.webView()
        val started = shadowOf(activity.application)
        urls.filter { url ->
            val out = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, pageRequest(url))
            // nextStartedActivity removes what it returns, so each URL is matched only against the
            // intent it caused.
            val intent = started.nextStartedActivity
            // Returning true must go with exactly one started activity and false with none, and
            // the URL is used as the assertion message.
            assertEquals(url, out, intent != null)
            // An intent: link is opened as the intent it names.
            intent?.let { assertEquals(Intent.ACTION_VIEW to (if (url == scan) "zxing://scan/" else url), it.action to it.dataString) }
            out
        }
    }

    /**
     * An intent: URI whose scheme part becomes the data of the ACTION_VIEW that is started.
     */
    private val scan = "intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end"
    private val links = listOf("https://t.me/shop", "https://www.instagram.com/shop", "https://zarinpal.com/pg/1",
        "https://mypay.example/checkout", "tel:02100000000", "sms:0912", "mailto:a@b.example",
        "market://details?id=x", scan, "https://mysite.example/about")

    @Test fun socialPaymentAndSchemeLinksGoToOtherApps() {
        val scenario = rule.openWebPage()
        // Worked out: the ten links minus the last two (scan and the site's own page) leaves
        // eight, minus the custom payment host leaves seven, and appending scan gives eight.
        // Social, the built-in payment host and every non-http scheme go out, while the own host
        // and an unlisted payment host stay.
        assertEquals(links.dropLast(2).minus("https://mypay.example/checkout") + scan, goingOut(scenario, links))
    }

    @Test fun domainListsAndSwitchesComeFromTheConfig() {
        // Social redirects are turned off and a custom payment domain list is given. The built-in
        // payment host then stays in the WebView, so this list replaces the defaults rather than
        // adding to them.
        stands.site.config = """{"webview_url":"https://mysite.example/","deep_linking":{"social_media_redirect":false},
            "payment_gateways":{"custom_payment_domains":["mypay.example"]}}"""
        val scenario = rule.openWebPage()
        assertEquals(listOf("https://mypay.example/checkout", "tel:02100000000", "sms:0912", "mailto:a@b.example",
            "market://details?id=x", scan), goingOut(scenario, links))
    }

    @Test fun closeAppOnlyFromTheTrustedHostOrItsSubdomains() {
        val scenario = rule.openWebPage()
        // The page calls the bridge on the WebView's JavaBridge thread, not the main one.
        fun pageClosesAppFrom(url: String): Boolean = scenario.get { activity ->
            val web = activity.webView()
            web.loadUrl(url)
            // The call runs on a separate thread and is joined, the way the page calls it from its
            // JavaBridge thread.
            thread { (shadowOf(web).getJavascriptInterface("AppPashNative") as WebAppInterface).closeApp() }.join()
            // Right after the call the activity must not be finishing yet, so closeApp has to hand
            // its host check over to the main thread.
            assertFalse("the WebView is read on the main thread only", activity.isFinishing)
            // Idling the main looper runs whatever closeApp posted.
            shadowOf(Looper.getMainLooper()).idle()
            activity.isFinishing
        }
        // A host that merely ends in the trusted name without a dot before it must be refused, as
        // must an unrelated host.
        for (url in listOf("https://evil.example/", "https://badmysite.example/")) assertFalse(url, pageClosesAppFrom(url))
        assertTrue(pageClosesAppFrom("https://shop.mysite.example/cart"))
    }
}
