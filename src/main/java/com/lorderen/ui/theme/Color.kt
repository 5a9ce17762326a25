/*
 * Declares top-level colors as ARGB hex literals, all fully opaque; BrandColor and Purple40 hold
 * the same value.
 */
package com.lorderen.ui.theme

import androidx.compose.ui.graphics.Color

val BrandColor = Color(0xFF01A0A4)
val BrandDark = Color(0xFF017F82)
val Purple80 = Color(0xFF80DEEA)
val PurpleGrey80 = Color(0xFFB2EBF2)
val Pink80 = Color(0xFFE0F7FA)
val Purple40 = Color(0xFF01A0A4)
val PurpleGrey40 = Color(0xFF00838F)
val Pink40 = Color(0xFF006064)
