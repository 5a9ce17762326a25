/*
 * Drives the promo dialog from the portal's dialog payload and from a later pending message. After
 * the gate it checks the template's texts, the vibration pattern, the notification and the link
 * button. It then lets the minute poll fetch a second message to compare top and bottom placement.
 * The aurora test shows that each template draws its own tag line and that the close button
 * dismisses.
 */
package com.lorderen

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 5: the promo dialog from the portal's payload. */
@RunWith(RobolectricTestRunner::class)
class PromoDialogTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Test fun dialogFollowsThePayload() {
        // policy once lets the dialog show on this first run, and sound, vibrate and notify turn
        // on the side effects checked below.
        stands.portal.dialog = JSONObject("""{"enabled":true,"policy":"once","template":"gold","size":"large",
            "position":"top","bg_color":"#201A05","text_color":"#FFF3D6","title":"جشنواره","body":"تا پایان هفته",
            "discount_code":"OFF50","button_text":"بخرید","link":"https://shop.example/buy",
            "sound":true,"vibrate":true,"notify":true}""")
        val scenario = launchApp()
        rule.passGate()
        rule.await { rule.onAllNodesWithTextCount("جشنواره") == 1 }
        // The gold template adds its tag line, and the discount line puts the code after a fixed
        // prefix with two spaces before it.
        for (text in listOf("🔥 پیشنهاد ویژه", "تا پایان هفته", "🎟 کد تخفیف:  OFF50")) {
            assertEquals(text, 1, rule.onAllNodesWithTextCount(text))
        }
        // Kept to compare with the bottom-positioned dialog later.
        val top = rule.onNodeWithText("جشنواره").fetchSemanticsNode().boundsInRoot.top

        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A platform vibration pattern: wait 0 ms, vibrate 60, pause 60, vibrate 100.
        assertArrayEquals(longArrayOf(0, 60, 60, 100), shadowOf(vibrator).pattern)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // notify posts exactly one notification, titled with the dialog's title.
        assertEquals("جشنواره", notifications.single().extras.getString("android.title"))

        // The button opens the payload's link through ACTION_VIEW and closes the dialog.
        rule.onNodeWithText("بخرید").performClick()
        val opened = shadowOf(scenario.get { it.application }).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://shop.example/buy", opened.dataString)
        assertEquals(0, rule.onAllNodesWithTextCount("جشنواره"))

        // The portal hands this message out on its next poll.
        stands.portal.pendingMessage = JSONObject().put("position", "bottom").put("title", "پایین")
        // One minute on the compose clock triggers that poll.
        rule.mainClock.advanceTimeBy(60_000)
        rule.await { rule.onAllNodesWithTextCount("پایین") == 1 }
        val bottom = rule.onNodeWithText("پایین").fetchSemanticsNode().boundsInRoot.top
        // Both titles are measured in root coordinates, so a top dialog's title must sit higher on
        // screen than a bottom one's.
        assertTrue("a top dialog above a bottom one: $top, $bottom", top < bottom)
    }

    @Test fun auroraHasItsTagAndCloseDismisses() {
        stands.portal.dialog = JSONObject("""{"enabled":true,"policy":"once","template":"aurora","title":"شفق"}""")
        launchApp()
        rule.passGate()
        rule.await { rule.onAllNodesWithTextCount("شفق") == 1 }
        // The aurora tag shows and the gold tag does not.
        assertEquals(1, rule.onAllNodesWithTextCount("✨ اپ‌پاش"))
        assertEquals(0, rule.onAllNodesWithTextCount("🔥 پیشنهاد ویژه"))
        rule.onNodeWithText("بستن").performClick()
        assertEquals(0, rule.onAllNodesWithTextCount("شفق"))
    }
}
