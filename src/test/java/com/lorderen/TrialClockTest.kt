/*
 * Checks the trial chip's countdown and exit, and the trial ending by time. The portal's session
 * and trial_prefs act as shared state. The chip's exit ends the session at the portal and sets the
 * phase to expired. Moving test_start_at back has the next clock tick return the app to the gate's
 * form.
 */
package com.lorderen

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lorderen.trial.TrialManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: the chip's clock, its exit, and time running out. */
@RunWith(RobolectricTestRunner::class)
class TrialClockTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val gateField = "دامنه سایت"

    @Test fun chipShowsTimeLeftAndItsExitEndsTheTest() {
        // With a 20-minute test and 2 s gone, the chip reads about 19:58, and the substring 19:5
        // matches any value from 19:50 to 19:59.
        stands.portal.durationMin = 20
        launchApp()
        rule.passGate()
        // The portal's first session is s1.
        rule.await { TrialManager(app).sessionId == "s1" }
        rule.mainClock.advanceTimeBy(2_000)
        assertTrue(rule.onAllNodesWithTextCount("⏱ تست: 19:5", substring = true) == 1)
        rule.onNodeWithText("✕").performClick()
        // Choosing to continue keeps the test running and the gate hidden.
        rule.onNodeWithText("ادامه").performClick()
        assertEquals(0, rule.onAllNodesWithTextCount(gateField))
        rule.onNodeWithText("✕").performClick()
        // Choosing exit ends the session: the portal gets an end carrying s1, its open sessions
        // empty, and the gate returns.
        rule.onNodeWithText("خروج").performClick()
        rule.await { stands.portal.ends.isNotEmpty() }
        assertEquals("s1", stands.portal.ends.single().getString("session_id"))
        assertTrue(stands.portal.sessions.isEmpty())
        assertEquals("expired", TrialManager(app).phase())
        assertEquals(1, rule.onAllNodesWithTextCount(gateField))
    }

    @Test fun timeRunningOutGoesBackToTheGate() {
        launchApp()
        rule.passGate()
        rule.mainClock.advanceTimeBy(2_000)
        assertEquals(0, rule.onAllNodesWithTextCount(gateField))
        val started = prefs("trial_prefs").getLong("test_start_at", 0)
        // Moving the start back 15 minutes puts the test past its end under the portal's default
        // duration, without waiting in real time.
        prefs("trial_prefs").edit().putLong("test_start_at", started - 15 * 60_000).commit()
        // The next tick of the chip's clock notices the expiry.
        rule.mainClock.advanceTimeBy(2_000)
        assertEquals(1, rule.onAllNodesWithTextCount(gateField))
    }
}
