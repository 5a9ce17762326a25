/*
 * Checks TrialManager's trial window and its dialog policies, moving time by editing the stored
 * start in the "trial_prefs" preferences instead of touching the clock. Fresh TrialManager
 * instances are built mid-test to show that the phase is read back from what was saved, not from
 * one object's fields.
 */
package com.lorderen

import com.lorderen.trial.TrialManager
import com.lorderen.trial.TrialProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The trial's rules: its window, which no restart or clock passes, and the dialog policies. */
@RunWith(RobolectricTestRunner::class)
class TrialManagerTest {
    private val profile = TrialProfile("https://mysite.example", "Sara", "Ahmadi", "sara@mysite.example", "09121234567")

    /**
     * Adds byMs to the saved test_start_at: a negative shift makes time look as if it has passed,
     * and a positive one puts the start in the future, as a clock set back would. commit() writes
     * synchronously, so the next phase() call sees the change.
     */
    private fun shiftStart(byMs: Long) {
        val trial = prefs("trial_prefs")
        trial.edit().putLong("test_start_at", trial.getLong("test_start_at", 0) + byMs).commit()
    }

    @Test fun phaseFollowsTheTestWindow() {
        val manager = TrialManager(app)
        assertEquals("gate", manager.phase())
        assertEquals(0L, manager.remainingMs())
        manager.startTest(profile)
        assertEquals("testing", TrialManager(app).phase())
        // With the default 15-minute window, the remaining time right after the start falls
        // between 14 and 15 minutes.
        assertTrue(manager.remainingMs() in 14 * 60_000L..15 * 60_000L)
        // Changing durationMin after the start resizes the running window, so 20 minutes leaves
        // more than 19.
        manager.durationMin = 20
        assertTrue(manager.remainingMs() > 19 * 60_000L)
        // A start 20 minutes back, with durationMin at 20, puts the window exactly at its end, so
        // the phase is expired and 0 ms remain.
        shiftStart(-20 * 60_000L)
        assertEquals("expired", manager.phase())
        assertEquals(0L, manager.remainingMs())
        manager.startTest(profile)
        shiftStart(60 * 60_000L)
        assertEquals("a clock set back ends the window", "expired", manager.phase())
        manager.startTest(profile)
        manager.expireNow()
        assertFalse(TrialManager(app).isInTestingWindow())
    }

    @Test fun dialogPolicies() {
        val manager = TrialManager(app)
        // "always" shows on every call, and "once" shows once per version string. "per_test" shows
        // once until resetDialogPolicy(), and that reset leaves the "once" record in place.
        assertTrue(manager.shouldShowDialog("always", "v1"))
        assertTrue(manager.shouldShowDialog("always", "v1"))
        assertTrue(manager.shouldShowDialog("once", "v1"))
        assertFalse(manager.shouldShowDialog("once", "v1"))
        assertTrue(manager.shouldShowDialog("once", "v2"))
        assertTrue(manager.shouldShowDialog("per_test", "v1"))
        assertFalse(manager.shouldShowDialog("per_test", "v1"))
        manager.resetDialogPolicy()
        assertTrue(manager.shouldShowDialog("per_test", "v1"))
        assertFalse("reset keeps the install-wide policy", manager.shouldShowDialog("once", "v1"))
    }
}
