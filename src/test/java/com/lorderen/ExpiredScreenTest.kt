/*
 * Checks the expired-trial screen in two ways. First it is opened from the gate as a preview with
 * built-in texts. Then it is shown on launch after a real test has been expired, with texts,
 * coupon and links from the portal's settings. In both cases restart leads back to the gate.
 */
package com.lorderen

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.lorderen.trial.TrialManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 6: the trial expired screen. */
@RunWith(RobolectricTestRunner::class)
class ExpiredScreenTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * This label being on screen marks that the gate is showing.
     */
    private val gateField = "دامنه سایت"
    private val restart = "🔄 شروع مجدد تست"

    @Test fun gatesIntroButtonShowsItWithItsDefaultsAndRestartGoesBack() {
        launchApp()
        rule.onNodeWithText("📖  مشاهده آماده تجمعی (قبل از ثبت اطلاعات — فقط برای مشاهده)").performScrollTo().performClick()
        // The 1500 ms advance lets the screen come up before its texts are counted.
        rule.mainClock.advanceTimeBy(1_500)
        assertEquals(1, rule.onAllNodesWithTextCount("⏱ 15 دقیقه تست رایگان تمام شد!"))
        assertEquals(1, rule.onAllNodesWithTextCount("🔥 ۵۰٪ تخفیف ویژه"))
        rule.onNodeWithText(restart).performScrollTo().performClick()
        assertEquals(1, rule.onAllNodesWithTextCount(gateField))
    }

    @Test fun afterAnExpiredTestItShowsThePortalsSettingsOnStart() {
        stands.portal.durationMin = 20
        stands.portal.settings = JSONObject("""{"intro":{"title":"%MIN% دقیقه گذشت","copy_code":"SAVE30"},
            "shop_url":"https://shop.example/s","purchase_url":"https://shop.example/p","phone":"02100000000"}""")
        launchApp().use {
            rule.passGate()
            // Waiting for adminUi makes sure the portal settings are stored before expireNow sets
            // the expired flag. That flag drops remainingMs to 0, so the phase is expired on the
            // next launch.
            rule.await { TrialManager(app).adminUi != null }
            TrialManager(app).expireNow()
        }
        val scenario = launchApp()
        rule.mainClock.advanceTimeBy(1_500)
        // The %MIN% placeholder must be replaced by the portal's duration of 20.
        assertEquals(1, rule.onAllNodesWithTextCount("20 دقیقه گذشت"))

        rule.onNodeWithText("🔥 ۵۰٪ تخفیف ویژه").performScrollTo().performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        assertEquals("SAVE30", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(1, rule.onAllNodesWithTextCount("✓ کپی شد!"))

        // The shadow application records started activities in order, and nextStartedActivity
        // takes them one at a time, so each tap is matched with its own intent.
        val started = shadowOf(scenario.get { it.application })
        val expected = listOf(
            "🛒 خرید با تخفیف" to (Intent.ACTION_VIEW to "https://shop.example/s"),
            "💬 خرید آنلاین در سایت" to (Intent.ACTION_VIEW to "https://shop.example/p"),
            "📞 تماس با پشتیبانی" to (Intent.ACTION_DIAL to "tel:02100000000"),
        )
        for ((button, intent) in expected) {
            rule.onNodeWithText(button).performScrollTo().performClick()
            // The phone number is expected as a tel: URI under ACTION_DIAL, and the two shop URLs
            // under ACTION_VIEW.
            started.nextStartedActivity.let { assertEquals(intent, it.action to it.dataString) }
        }
        rule.onNodeWithText(restart).performScrollTo().performClick()
        assertEquals(1, rule.onAllNodesWithTextCount(gateField))
    }
}
