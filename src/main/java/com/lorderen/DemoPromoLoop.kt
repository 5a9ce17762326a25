/*
 * Every 60 seconds, while isInWindow returns 1, calls beat: its first callback stores the message
 * and shows the promo, its second expires the demo.
 */
package com.lorderen

import androidx.compose.runtime.MutableState
import com.lorderen.demo.IDemoHooks
import kotlinx.coroutines.delay

// Demo canlı tick (60sn): beat → gate/expire.
suspend fun runDemoPromoLoop(
    hooks: IDemoHooks,
    demoPromo: MutableState<Boolean>,
    demoPhase: MutableState<String>,
) {
    // Pencere dışına çıkılınca döngü kendini sonlandırır.
    if (hooks.isInWindow() != 1L) return
    while (true) {
        delay(60_000)
        // Checked again after the wait, so beat is skipped if the window closed in the meantime.
        if (hooks.isInWindow() != 1L) return
        hooks.beat(
            { msg -> hooks.pendingMessage = msg; demoPromo.value = true },
            {
                hooks.expireNow()
                demoPhase.value = "expired"
            },
        )
        if (hooks.isInWindow() != 1L) return
    }
}
