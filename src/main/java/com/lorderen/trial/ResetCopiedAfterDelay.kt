package com.lorderen.trial

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// کپی شد → بعد از 1800ms ریست
private suspend fun resetCopiedAfterDelay(copied: MutableState<Boolean>) {
    // Nothing happens unless copied is set, and cancelling during the delay leaves the flag set.
    if (copied.value) {
        delay(1800)
        copied.value = false
    }
}
