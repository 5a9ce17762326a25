/*
 * Adapts TrialManager and AdminApi to IDemoHooks, converting DemoProfile to TrialProfile and back
 * at each boundary. One TrialManager built from the Context backs every call, so phase, profile,
 * testing window and dialog policy all share its state. Session, heartbeat and UI fetches go
 * through AdminApi with the caller's callbacks passed along. Promo state sits in pendingPromo and
 * pendingMessage, which Dialog clears on dismiss.
 */
package com.lorderen.demo

import android.content.Context
import androidx.compose.runtime.Composable
import com.lorderen.trial.AdminApi
import com.lorderen.trial.TrialCountdownChip
import com.lorderen.trial.TrialGateScreen
import com.lorderen.trial.TrialIntroScreen
import com.lorderen.trial.TrialManager
import com.lorderen.trial.TrialProfile
import com.lorderen.trial.TrialPromoDialog
import org.json.JSONObject

internal class DemoHooksImpl(private val context: Context) : IDemoHooks {

    private val mgr = TrialManager(context)

    override val available: Boolean = true

    /**
     * Any phase other than "gate" or "expired", including an unrecognised string, becomes
     * DEMO_TESTING.
     */
    override fun initialPhase(): String = when (mgr.phase()) {
        "gate" -> DEMO_GATE
        "expired" -> DEMO_EXPIRED
        else -> DEMO_TESTING
    }

    /**
     * A null TrialProfile stays null; otherwise the five fields are copied in the same order.
     */
    private fun TrialProfile?.toDemo() = this?.let {
        DemoProfile(it.domain, it.firstName, it.lastName, it.email, it.phone)
    }

    private fun DemoProfile.fromDemo() =
        TrialProfile(domain, firstName, lastName, email, phone)

    override fun profile(): DemoProfile? = mgr.profile.toDemo()

    override fun startTest(p: DemoProfile) {
        mgr.startTest(p.fromDemo())
    }

    /**
     * Encodes the window check as 1L for inside and 0L for outside.
     */
    override fun isInWindow(): Long = if (mgr.isInTestingWindow()) 1L else 0L

    override fun remainingMs(): Long = mgr.remainingMs()

    override var pendingPromo: Boolean = false
    override var pendingMessage: Any? = null

    override fun expireNow() {
        mgr.expireNow()
    }

    override fun endSession() {
        AdminApi.endSession(mgr)
    }

    override fun startRemoteSession(p: DemoProfile, onReady: (Any?) -> Unit) {
        AdminApi.startSession(mgr, p.fromDemo()) { resp -> onReady(resp) }
    }

    override fun beat(onMessage: (Any) -> Unit, onExpire: () -> Unit) {
        AdminApi.beat(mgr, { msg -> onMessage(msg) }, onExpire)
    }

    override fun fetchUi(onReady: (Any?) -> Unit) {
        AdminApi.fetchUi(mgr) { onReady(it) }
    }

    /**
     * Returns true only if payload is a JSONObject holding a "dialog" object whose "enabled" is
     * true, and the manager's policy check agrees. A missing policy means "always" and a missing
     * dialog_version means "v1", so {"dialog":{"enabled":true}} asks shouldShowDialog("always",
     * "v1").
     */
    override fun consumeAutoPromo(payload: Any?): Boolean {
        val json = payload as? JSONObject ?: return false
        val d = json.optJSONObject("dialog") ?: return false
        if (!d.optBoolean("enabled", false)) return false
        val policy = d.optString("policy", "always")
        val version = json.optString("dialog_version", "v1")
        return mgr.shouldShowDialog(policy, version)
    }

    @Composable
    override fun Gate(
        profile: DemoProfile?,
        onShowIntro: () -> Unit,
        onStart: (DemoProfile) -> Unit
    ) {
        TrialGateScreen(
            profile = profile?.fromDemo(),
            onShowIntro = onShowIntro,
            onStart = { onStart(DemoProfile(it.domain, it.firstName, it.lastName, it.email, it.phone)) },
        )
    }

    override fun resetPolicy() = mgr.resetDialogPolicy()

    @Composable
    override fun Intro(onRestart: () -> Unit) = TrialIntroScreen(mgr, onRestart)

    @Composable
    override fun Chip(ms: Long, onExit: () -> Unit) = TrialCountdownChip(ms, onExit)

    @Composable
    override fun Dialog(onDismiss: () -> Unit) {
        // A pending message is wrapped under "dialog" to match the payload shape, and the cast
        // needs it to be a JSONObject.
        val pm = pendingMessage
        if (pm != null) {
            val wrapped = JSONObject().put("dialog", pm as JSONObject)
            // Dismissing a pushed message also clears it, while the adminUi fallback below only
            // resets the flag.
            TrialPromoDialog(wrapped) { onDismiss(); pendingMessage = null; pendingPromo = false }
        } else {
            TrialPromoDialog(mgr.adminUi) { onDismiss(); pendingPromo = false }
        }
    }
}

fun createDemoHooks(context: Context): IDemoHooks = DemoHooksImpl(context)
