/*
 * Runs the licence lock against the Stands rule's site under Robolectric, with two kinds of check.
 * The activity tests launch MainActivity, wait for the lock screen's title and then drive its
 * buttons. The gate tests build LicenseGate directly on the application context and feed it
 * AppConfig values. The lock state must outlive both a restarted activity and a new LicenseGate
 * instance, so it is kept outside any one object. Stands is rule order 0, so the site is up before
 * the compose rule starts the activity.
 */
package com.lorderen

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lorderen.data.AppConfig
import com.lorderen.data.ConfigRepository
import com.lorderen.data.LicenseConfig
import com.lorderen.license.LicenseGate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 17: the licence lock. The stand-in site answers every license locked. */
@RunWith(RobolectricTestRunner::class)
class LicenseTest {
    /**
     * The support and buy_url fields are sent empty, and supportAndBuyUseTheLicenseOrTheDefaults
     * expects the fallback number and buy URL under this config.
     */
    @get:Rule(order = 0) val stands = Stands("""{"webview_url":"https://mysite.example/","license":{"support":"","buy_url":""}}""")
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val lockTitle = "لایسنس این اپلیکیشن به پایان رسیده است"

    /**
     * await idles the main looper in 20 ms steps for up to 10 s, until exactly one node carries
     * the lock title.
     */
    private fun awaitLock() = rule.await { rule.onAllNodesWithTextCount(lockTitle) == 1 }

    @Test fun lockedLicenseShowsTheLockScreenAcrossRestarts() {
        // use closes the first activity once the lock shows, so the next launch builds a new one.
        launchApp().use { awaitLock() }
        // The site no longer serves this config, so a lock after the restart comes from what the
        // first run kept rather than from a new locked answer.
        stands.site.config = null
        launchApp()
        rule.waitForIdle()
        assertEquals(1, rule.onAllNodesWithTextCount(lockTitle))
        // The trial gate's domain field is absent, so the lock screen replaces the gate even
        // though no form was filled.
        assertEquals(0, rule.onAllNodesWithTextCount("دامنه سایت"))
    }

    @Test fun checkNowAndTheMinuteTickAskTheSiteAgain() {
        launchApp()
        awaitLock()
        // Counting the requests made so far lets each later wait look for exactly one more.
        val asked = stands.site.requests.size
        rule.onNodeWithText("🔄 بررسی فوری لایسنس").performClick()
        rule.await { stands.site.requests.size == asked + 1 }
        // Moving the compose clock a full minute fires the periodic re-check, which is the second
        // request after the click.
        rule.mainClock.advanceTimeBy(60_000)
        rule.await { stands.site.requests.size == asked + 2 }
    }

    @Test fun supportAndBuyUseTheLicenseOrTheDefaults() {
        val scenario = launchApp()
        awaitLock()
        // The shadow application records started activities in order, and nextStartedActivity
        // takes them out one at a time.
        val started = scenario.get { shadowOf(it.application) }
        rule.onNodeWithText("📞 تماس با پشتیبانی: 05100000000").performClick()
        started.nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:05100000000", it.dataString) }
        rule.onNodeWithText("🛒 خرید لایسنس").performClick()
        started.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://vendor.example/license", it.dataString) }
    }

    @Test fun supportAndBuyFromTheLicense() {
        // Set before launchApp, so the first config fetch already carries these values.
        stands.site.config = """{"webview_url":"https://mysite.example/","license":{"support":"02144556677","buy_url":"https://shop.example/renew"}}"""
        val scenario = launchApp()
        awaitLock()
        val started = scenario.get { shadowOf(it.application) }
        rule.onNodeWithText("📞 تماس با پشتیبانی: 02144556677").performClick()
        assertEquals("tel:02144556677", started.nextStartedActivity.dataString)
        rule.onNodeWithText("🛒 خرید لایسنس").performClick()
        assertEquals("https://shop.example/renew", started.nextStartedActivity.dataString)
    }

    @Test fun gateKeepsItsStateWithoutALicenseAndFollowsTheServer() {
        val gate = LicenseGate(app)
        var reported: Boolean? = null
        // A new gate with a default AppConfig (no license) reports unlocked through the callback.
        gate.revalidate(AppConfig()) { reported = it }
        assertEquals(false, reported)
        // A lock set from the server stays in force for a later revalidate whose config has no
        // license block.
        gate.applyServerState(LicenseConfig(locked = true))
        gate.revalidate(AppConfig()) { reported = it }
        assertEquals(true, reported)
        // A second LicenseGate on the same context reads the same lock, so the state is persisted
        // rather than held in the instance.
        assertTrue(LicenseGate(app).isLocked())
        // An explicit locked=false in the config's license clears the lock.
        gate.revalidate(AppConfig(license = LicenseConfig(locked = false))) { reported = it }
        assertEquals(false, reported)
    }

    @Test fun lockNoticeFromTheRepositoryLocksTheGate() {
        // An empty webview_url and an empty license object.
        stands.site.config = """{"webview_url":"","license":{}}"""
        val repository = ConfigRepository(app)
        // The fetch still reports success with the empty URL.
        assertTrue(runBlocking { repository.fetchRemoteConfig() })
        // An empty webview_url is replaced by AppConfig's default instead of being kept.
        assertEquals(AppConfig().webviewUrl, repository.configState.value.webviewUrl)
        val gate = LicenseGate(app)
        assertFalse(gate.isLocked())
        // Revalidating against the fetched config is enough to lock a gate that started unlocked.
        gate.revalidate(repository.configState.value) {}
        assertTrue(gate.isLocked())
    }
}
