/*
 * Starts the app under a config that blocks screenshots, colours the status bar, locks the
 * orientation to landscape and asks for fullscreen, then checks each window setting and how the
 * status bar's visibility changes from the splash onward. A second test shows that the gate keeps
 * the bars visible and that a config without those keys leaves the flags and orientation at their
 * defaults.
 */
package com.lorderen

import android.content.pm.ActivityInfo
import android.view.WindowInsets
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 15: the window follows the config. */
@RunWith(RobolectricTestRunner::class)
class WindowTest {
    /**
     * Stands takes the config the site answers at the start of each test; the second test replaces
     * it.
     */
    @get:Rule(order = 0) val stands = Stands("""{"webview_url":"https://mysite.example/","screenshot_disabled":true,
        "status_bar_color":"#112233","orientation_lock":"landscape","fullscreen_enabled":true,"intro":{"fullscreen":true}}""")
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Reads visibility from the status-bar bit of requestedVisibleTypes; window.insetsController
     * exists from API 30, so the test SDK must be at least that.
     */
    private fun MainActivity.statusBarShown() = window.insetsController!!.requestedVisibleTypes and WindowInsets.Type.statusBars() != 0

    @Test fun flagsColourBarsAndOrientationFollowTheConfig() {
        val scenario = rule.restartInTest()
        rule.waitForIdle()
        scenario.onActivity {
            assertEquals(WindowManager.LayoutParams.FLAG_SECURE, it.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
            // "#112233" is read as opaque ARGB 0xFF112233; toInt() is needed because that literal
            // is a Long beyond Int range.
            assertEquals(0xFF112233.toInt(), it.window.statusBarColor)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, it.requestedOrientation)
            assertEquals("the splash keeps its own flag", true, it.statusBarShown())
        }
        rule.skipSplash()
        // Once past the splash, fullscreen_enabled hides the status bar.
        assertEquals(false, scenario.get { it.statusBarShown() })
    }

    @Test fun theGateAlwaysShowsTheBarsAndDefaultsLeaveTheWindowFree() {
        stands.site.config = """{"webview_url":"https://mysite.example/","fullscreen_enabled":true}"""
        val scenario = launchApp()
        // Waits for any cached config and for idle; fullscreen_enabled alone must not hide the bar
        // at the gate. Missing screenshot_disabled and orientation_lock keys give no FLAG_SECURE
        // and an unspecified orientation.
        rule.await { prefs().getString("cached_config_json", null) != null }
        rule.waitForIdle()
        scenario.onActivity {
            assertEquals(true, it.statusBarShown())
            assertEquals(0, it.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, it.requestedOrientation)
        }
    }
}
