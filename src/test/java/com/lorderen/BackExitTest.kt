/*
 * Drives back presses on MainActivity under Robolectric and checks the order of outcomes. WebView
 * history comes first, then a double-press toast, a confirm dialog or an immediate finish, as the
 * site's config selects.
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 14: back walks the page history, then the exit policy. */
@RunWith(RobolectricTestRunner::class)
class BackExitTest {
    /**
     * Order 0 makes Stands the outer rule, so it is set up before the compose rule and torn down
     * after it.
     */
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Back goes through the dispatcher as a real press would, and the wait lets toasts and dialogs
     * settle before any assertion.
     */
    private fun androidx.test.core.app.ActivityScenario<MainActivity>.back() {
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    @Test fun backWalksTheHistoryThenASecondPressExits() {
        val scenario = rule.openWebPage()
        scenario.onActivity { shadowOf(it.webView()).setCanGoBack(true) }
        scenario.back()
        scenario.onActivity {
            assertEquals(1, shadowOf(it.webView()).goBackInvocations)
            shadowOf(it.webView()).setCanGoBack(false)
        }
        // With no history left, the first press only shows the toast; the second one finishes the
        // activity.
        scenario.back()
        assertEquals("برای خروج، دوباره دکمه بازگشت را فشار دهید.", ShadowToast.getTextOfLatestToast())
        assertFalse(scenario.get { it.isFinishing })
        scenario.back()
        assertTrue(scenario.get { it.isFinishing })
    }

    @Test fun exitDialogAsksWhenDoubleTapIsOff() {
        // Turning double-tap exit off makes back show the exit dialog instead; stay keeps the
        // activity and exit finishes it.
        stands.site.config = """{"webview_url":"https://mysite.example/","double_tap_exit":{"enabled":false}}"""
        val scenario = rule.openWebPage()
        scenario.back()
        assertEquals(1, rule.onAllNodesWithTextCount("آیا تمایل به خروج از اپلیکیشن دارید؟"))
        rule.onNodeWithText("ماندن").performClick()
        assertFalse(scenario.get { it.isFinishing })
        scenario.back()
        rule.onNodeWithText("خروج").performClick()
        assertTrue(scenario.get { it.isFinishing })
    }

    @Test fun withNeitherItExits() {
        stands.site.config = """{"webview_url":"https://mysite.example/","double_tap_exit":{"enabled":false},"exit_dialog":{"enabled":false}}"""
        val scenario = rule.openWebPage()
        scenario.back()
        assertTrue(scenario.get { it.isFinishing })
    }
}
