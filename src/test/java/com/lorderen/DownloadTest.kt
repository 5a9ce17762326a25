/*
 * Starts a download through the WebView's download listener and follows the DownloadManager
 * request the app enqueues. The test changes the request's shadow status and sizes while stepping
 * the compose clock, to check the progress row, the toasts and the row's removal.
 */
package com.lorderen

import android.app.DownloadManager
import android.util.Pair
import android.webkit.CookieManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 12: downloads from the page. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val url = "https://mysite.example/files/report.pdf"

    /**
     * Hands a 200-byte PDF to the listener, then returns the shadow of the last request enqueued,
     * at index requestCount minus one.
     */
    private fun download(scenario: androidx.test.core.app.ActivityScenario<MainActivity>) = scenario.get { activity ->
        shadowOf(activity.webView()).downloadListener.onDownloadStart(url, "PageAgent/1", "attachment; filename=report.pdf", "application/pdf", 200)
        val manager = activity.getSystemService(DownloadManager::class.java)!!
        shadowOf(shadowOf(manager).getRequest(shadowOf(manager).requestCount - 1L))
    }

    @Test fun queuedWithCookiesAndAgentShowingItsProgressUntilDone() {
        val scenario = rule.openWebPage()
        // The cookie is set before the download so the request must carry it along with the page's
        // user agent.
        CookieManager.getInstance().setCookie(url, "sid=42")
        val request = download(scenario)
        assertTrue(request.requestHeaders.containsAll(listOf(Pair("User-Agent", "PageAgent/1"), Pair("Cookie", "sid=42"))))
        assertEquals("دانلود فایل report.pdf آغاز شد", ShadowToast.getTextOfLatestToast())
        assertEquals(1, rule.onAllNodesWithTextCount("report.pdf"))
        // 50 of 200 bytes gives 25%; each state change is followed by a clock advance so the row
        // can read the new shadow values.
        request.status = DownloadManager.STATUS_RUNNING
        request.totalSize = 200
        request.bytesSoFar = 50
        rule.mainClock.advanceTimeBy(600)
        assertEquals(1, rule.onAllNodesWithTextCount("25%"))
        // With a total of -1 the unknown-size label must replace the percentage.
        request.totalSize = -1
        rule.mainClock.advanceTimeBy(500)
        assertEquals(1, rule.onAllNodesWithTextCount("حجم نامشخص"))
        request.status = DownloadManager.STATUS_SUCCESSFUL
        rule.mainClock.advanceTimeBy(500)
        assertEquals(1, rule.onAllNodesWithTextCount("100%"))
        // Success first shows 100%, and 2000 ms later the completion toast appears and the row is
        // gone.
        rule.mainClock.advanceTimeBy(2_000)
        assertEquals("دانلود report.pdf با موفقیت کامل شد!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rule.onAllNodesWithTextCount("report.pdf"))
    }

    @Test fun failureEndsWithItsMessage() {
        val scenario = rule.openWebPage()
        download(scenario).status = DownloadManager.STATUS_FAILED
        rule.mainClock.advanceTimeBy(1_500)
        assertEquals("خطا در دانلود فایل!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rule.onAllNodesWithTextCount("report.pdf"))
    }
}
