/*
 * Sets the window's status bar color to the given Compose color, converted to ARGB.
 */
package com.lorderen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

fun applyStatusBarColor(activity: android.app.Activity, systemColor: Color) {
    activity.window.statusBarColor = systemColor.toArgb()
}
