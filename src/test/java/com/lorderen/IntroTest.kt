/*
 * Runs the intro banners that follow the splash, using the two banners from the class's config.
 * Paging with next and then finishing sets the intro_shown_once flag, so a relaunch skips them.
 * Skip does the same from page one, and an intro with no banners never shows.
 */
package com.lorderen

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: the intro banners after the splash. */
@RunWith(RobolectricTestRunner::class)
class IntroTest {
    /**
     * Requests are matched by these exact paths and query, which tells when each banner has been
     * fetched.
     */
    private val banners = """[{"media_url":"https://mysite.example/files/banner.png?intro"},{"media_url":"https://mysite.example/files/anim.gif?intro","media_type":"gif"}]"""
    @get:Rule(order = 0) val stands = Stands("""{"webview_url":"https://mysite.example/","intro":{"enabled":true,"banners":$banners}}""")
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val skip = "رد کردن"
    private fun introShown() = prefs().getBoolean("intro_shown_once", false)

    @Test fun nextThenStartMarksTheIntroShown() {
        launchApp().use {
            rule.passGate()
            rule.awaitConfig()
            rule.skipSplash()
            rule.await { "mysite.example /files/banner.png?intro" in stands.site.requests }
            rule.onNodeWithText("صفحه بعدی").performClick()
            rule.mainClock.advanceTimeBy(1_000)
            // After paging, the test waits for the GIF banner to be fetched.
            rule.await { "mysite.example /files/anim.gif?intro" in stands.site.requests }
            // The flag stays false until the last page's start button is tapped.
            assertFalse(introShown())
            rule.onNodeWithText("شروع کار با برنامه").performClick()
            assertTrue(introShown())
            assertEquals(0, rule.onAllNodesWithTextCount(skip))
        }
        launchApp()
        rule.skipSplash()
        assertEquals(0, rule.onAllNodesWithTextCount(skip))
    }

    @Test fun skipLeavesFromTheFirstPage() {
        launchApp()
        rule.passGate()
        rule.awaitConfig()
        rule.skipSplash()
        rule.onNodeWithText(skip).performClick()
        assertTrue(introShown())
        assertEquals(0, rule.onAllNodesWithTextCount("صفحه بعدی"))
    }

    @Test fun withoutBannersItGoesStraightOn() {
        stands.site.config = """{"webview_url":"https://mysite.example/","intro":{"enabled":true}}"""
        val scenario = launchApp()
        rule.passGate()
        rule.awaitConfig()
        rule.skipSplash()
        assertEquals(0, rule.onAllNodesWithTextCount(skip))
        // With intro enabled but no banners, no skip button shows and the flag is never set.
        assertFalse(introShown())
        scenario.get { it.webView() }
    }
}
