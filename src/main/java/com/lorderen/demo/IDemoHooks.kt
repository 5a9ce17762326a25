/*
 * Declares the phase, profile, session, heartbeat and promo operations plus four composables the
 * Compose demo uses; createDemoHooks returns DemoHooksImpl.
 */
package com.lorderen.demo

import androidx.compose.runtime.Composable

// Everything the Compose demo needs, behind one interface.
interface IDemoHooks {
    val available: Boolean
    fun initialPhase(): String
    fun profile(): DemoProfile?
    fun startTest(p: DemoProfile)
    fun resetPolicy()
    /**
     * Returns 1 inside the testing window and 0 outside.
     */
    fun isInWindow(): Long
    fun remainingMs(): Long
    fun consumeAutoPromo(payload: Any?): Boolean
    /**
     * In DemoHooksImpl, Dialog resets pendingPromo on every dismiss and pendingMessage only when a
     * message was shown.
     */
    var pendingPromo: Boolean
    var pendingMessage: Any?
    fun expireNow()
    fun endSession()
    fun startRemoteSession(p: DemoProfile, onReady: (Any?) -> Unit)
    fun beat(onMessage: (Any) -> Unit, onExpire: () -> Unit)
    fun fetchUi(onReady: (Any?) -> Unit)
    @Composable fun Gate(profile: DemoProfile?, onShowIntro: () -> Unit, onStart: (DemoProfile) -> Unit)
    @Composable fun Intro(onRestart: () -> Unit)
    @Composable fun Chip(ms: Long, onExit: () -> Unit)
    @Composable fun Dialog(onDismiss: () -> Unit)
}
