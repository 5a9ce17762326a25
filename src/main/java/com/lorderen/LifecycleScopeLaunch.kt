package com.lorderen

// Türü suspend lambda'yı argüman olarak alan bir yardımcı.
suspend fun lifecycleScopeLaunch(block: suspend () -> Unit) {
    // Runs the block directly in the caller's coroutine; nothing new is launched.
    block()
}
