package com.lorderen.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

private val hexColor = Regex("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")

/**
 * A colour from "#RRGGBB" or "#AARRGGBB", parsed once per value; blank or bad input gives the
 * fallback.
 */
@Composable
fun rememberColor(hex: String, fallback: Color = Color.Transparent): Color = remember(hex, fallback) {
    val value = hex.trim()
    if (hexColor.matches(value)) Color(android.graphics.Color.parseColor(value)) else fallback
}
