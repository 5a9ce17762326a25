/*
 * Mirrors the hooks' remaining time into countdownMs every second until it runs out, then marks
 * the demo expired.
 */
package com.lorderen

import androidx.compose.runtime.MutableState
import com.lorderen.demo.IDemoHooks
import kotlinx.coroutines.delay

// Canlı geri sayım (1 sn tick) + bitiş → expire/end.
suspend fun runCountdown(
    hooks: IDemoHooks,
    countdownMs: MutableState<Long>,
    demoPhase: MutableState<String>,
) {
    while (true) {
        countdownMs.value = hooks.remainingMs()
        // Negative values also count as finished; expireNow runs before endSession, and the phase
        // changes last.
        if (countdownMs.value <= 0L) {
            hooks.expireNow()
            hooks.endSession()
            demoPhase.value = "expired"
            return
        }
        delay(1_000)
    }
}
