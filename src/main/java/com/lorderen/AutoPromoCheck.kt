package com.lorderen

import androidx.compose.runtime.MutableState
import com.lorderen.demo.IDemoHooks

// Otomatik promo gelip gelmediğini yokla; varsa promoyu göster.
// Hook kullanılamıyorsa veya gate ekranındayken çalışmaz; sonuç yalnızca
// phase == "testing" iken işlenir.
fun checkAutoPromo(
    hooks: IDemoHooks,
    demoPhase: MutableState<String>,
    demoPromo: MutableState<Boolean>,
) {
    if (!hooks.available) return
    if (demoPhase.value == "gate") return
    hooks.fetchUi {
        // The phase is read again inside the callback, since it may have changed before fetchUi
        // calls back.
        if (demoPhase.value == "testing" && hooks.consumeAutoPromo(it)) {
            hooks.pendingMessage = null
            demoPromo.value = true
        }
    }
}
