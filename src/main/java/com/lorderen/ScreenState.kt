/*
 * Closed set of screens the activity can show: intro, splash and WebView.
 */
package com.lorderen

sealed class ScreenState {
    object Intro : ScreenState()
    object Splash : ScreenState()
    object WebView : ScreenState()
}
