/*
 * Starts a trial through the gate and waits for the portal session s1. It then steps the compose
 * clock in minutes to check the /ui query and each heartbeat's body. It also checks that the
 * portal's duration and message are applied, and that a beat's answer can expire the test.
 */
package com.lorderen

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.lorderen.trial.TrialManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: the trial's heartbeat and the /ui promo check. */
@RunWith(RobolectricTestRunner::class)
class HeartbeatTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private fun startTest() {
        launchApp()
        rule.passGate()
        rule.await { TrialManager(app).sessionId == "s1" }
    }

    @Test fun beatsEveryMinuteTakingTheDurationAndShowingTheMessage() {
        startTest()
        rule.await { stands.portal.uiQueries.isNotEmpty() }
        val device = TrialManager(app).deviceId
        // The domain is sent without the trailing slash.
        assertEquals("device_id=$device&domain=https://mysite.example", stands.portal.uiQueries.single())
        // Set before the first minute passes so that the first beat's answer carries them.
        stands.portal.durationMin = 30
        stands.portal.pendingMessage = JSONObject().put("title", "پیام مدیر").put("body", "پیشنهاد امروز")
        // No beat goes out before the first minute.
        assertEquals(0, stands.portal.beats.size)
        rule.mainClock.advanceTimeBy(60_000)
        rule.await { rule.onAllNodesWithTextCount("پیام مدیر") == 1 }
        val beat = stands.portal.beats.single()
        assertEquals(listOf("s1", device), listOf(beat.getString("session_id"), beat.getString("device_id")))
        assertEquals(1, rule.onAllNodesWithTextCount("پیشنهاد امروز"))
        assertEquals(30, TrialManager(app).durationMin)
        // At 90 s one beat has been sent; the second is due by 120 s.
        rule.mainClock.advanceTimeBy(30_000)
        assertEquals(1, stands.portal.beats.size)
        rule.mainClock.advanceTimeBy(30_000)
        rule.await { stands.portal.beats.size == 2 }
    }

    @Test fun expiredAnswerEndsTheTest() {
        startTest()
        val started = prefs("trial_prefs").getLong("session_start_at", 0)
        // Moving the session start back 15 minutes makes the next beat report used_ms of at least
        // 15 × 60000.
        prefs("trial_prefs").edit().putLong("session_start_at", started - 15 * 60_000).commit()
        // The clock stands while the beat's answer comes, so that the chip's clock loop can't turn
        // the expiry into the gate before the expired screen shows.
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(60_000)
        rule.await { TrialManager(app).phase() == "expired" }
        // One more second lets the expired screen appear while the phase is still expired.
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(1, rule.onAllNodesWithTextCount("⏱ 15 دقیقه تست رایگان تمام شد!"))
        assertTrue(stands.portal.beats.single().getLong("used_ms") >= 15 * 60_000)
        assertEquals("expired", TrialManager(app).phase())
    }
}
