/*
 * Checks the trial gate's form and what starting a test does. The first test walks the checks in
 * field order and expects one message per failing field, with nothing sent to the portal. The
 * second test checks the normalized profile, the reset intro flag, the saved site URL, the config
 * fetch from the new domain and the portal's start body. The third shows that a once-policy dialog
 * already marked as shown stays hidden.
 */
package com.lorderen

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.lorderen.trial.TrialManager
import com.lorderen.trial.TrialProfile
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 2: the trial gate's form. */
@RunWith(RobolectricTestRunner::class)
class TrialGateTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Test fun eachCheckShowsItsMessage() {
        launchApp()
        rule.passGate(domain = "not a domain")
        rule.onNodeWithText("⚠️ دامنه معتبر نیست. مثال: mysite.com").assertIsDisplayed()
        // Each case corrects the field that failed last and breaks the next one, so each submit
        // trips exactly the next check in order.
        val cases = listOf(
            Triple("دامنه سایت", "https://MySite.example/", "نام") to "S",
            Triple("نام", "Sara", "نام خانوادگی") to "A",
            Triple("نام خانوادگی", "Ahmadi", "ایمیل") to "sara@mysite",
            Triple("ایمیل", "sara@mysite.example", "شماره موبایل") to "9121234567",
        )
        val messages = listOf("نام خود را وارد کنید.", "نام خانوادگی خود را وارد کنید.", "ایمیل معتبر نیست.",
            "شماره موبایل باید با ۰۹ شروع شود (نمونه: 09121234567)")
        for ((i, case) in cases.withIndex()) {
            val (field, good, next) = case.first
            rule.onNodeWithText(field).performTextReplacement(good)
            rule.onNodeWithText(next).performTextReplacement(case.second)
            rule.onNodeWithText("✅  ثبت اطلاعات و شروع تست اپ").performScrollTo().performClick()
            rule.onNodeWithText("⚠️ ${messages[i]}").assertIsDisplayed()
        }
        // No start reaches the portal while any check fails.
        assertEquals(0, stands.portal.starts.size)
    }

    @Test fun validFormStartsATest() {
        stands.portal.dialog = JSONObject().put("enabled", true).put("policy", "per_test").put("title", "خوش آمدید")
        // The per-test mark is set beforehand, yet the dialog is expected to show, so this mark
        // does not hold across a new test start.
        prefs("trial_prefs").edit().putBoolean("dialog_test_v1", true).commit()
        // Starting a test removes this flag, as checked below.
        prefs().edit().putBoolean("intro_shown_once", true).commit()
        launchApp()
        rule.passGate(domain = "https://MySite.example/")
        rule.await { rule.onAllNodesWithTextCount("خوش آمدید") == 1 }
        // The domain is saved lowercased, with https kept and the trailing slash dropped.
        val profile = TrialProfile("https://mysite.example", "Sara", "Ahmadi", "sara@mysite.example", "09121234567")
        assertEquals(profile, TrialManager(app).profile)
        assertFalse(prefs().contains("intro_shown_once"))
        // The normalized site URL is stored as the custom site.
        assertEquals("https://mysite.example", prefs().getString("custom_wp_site_url", null))
        // The config is requested from the entered domain.
        rule.await { "mysite.example ${stubs.StubSite.CONFIG_PATH}" in stands.site.requests }
        val start = stands.portal.starts.single()
        // The start body carries the form fields as entered and the device id from TrialManager.
        assertEquals(listOf("https://mysite.example", "Sara", "Ahmadi", "sara@mysite.example", "09121234567", TrialManager(app).deviceId),
            listOf("domain", "first_name", "last_name", "email", "phone", "device_id").map { start.getString(it) })
        assertEquals("s1", TrialManager(app).sessionId)
    }

    @Test fun startAnswersDialogWaitsForItsPolicy() {
        stands.portal.dialog = JSONObject().put("enabled", true).put("policy", "once").put("title", "خوش آمدید")
        // A once-policy dialog already marked as shown.
        prefs("trial_prefs").edit().putBoolean("dialog_once_v1", true).commit()
        launchApp()
        rule.passGate()
        rule.await { TrialManager(app).sessionId.isNotEmpty() }
        // Once the session exists and the UI is idle, the dialog would have had its chance to
        // show.
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithTextCount("خوش آمدید"))
    }
}
