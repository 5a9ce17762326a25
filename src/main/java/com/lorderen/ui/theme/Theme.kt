/*
 * Sets up the app's Material 3 theme. A colour scheme is chosen from the dynamic-colour and
 * dark-mode flags. The font family for the given config then replaces the font in every default
 * text style before MaterialTheme wraps the content.
 */
package com.lorderen.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.lorderen.R
import com.lorderen.data.AppConfig

/** The bundled font, res/font/yekan. */
val yekanFontFamily = FontFamily(
    Font(R.font.yekan, FontWeight.Normal),
    Font(R.font.yekan, FontWeight.Bold),
)

/**
 * Fixed schemes, used when dynamic colour is off or the device is below Android 12.
 */
private val DarkColorScheme = darkColorScheme(primary = Purple80, secondary = PurpleGrey80, tertiary = Pink80)
private val LightColorScheme = lightColorScheme(primary = Purple40, secondary = PurpleGrey40, tertiary = Pink40)

/**
 * Material 3 with the colours of Color.kt, and every text style in the font from
 * config.customFontUrl (the bundled one while it loads, or without one).
 */
@Composable
fun MyApplicationTheme(
    config: AppConfig,
    darkTheme: Boolean,
    dynamicColor: Boolean,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // Dynamic colour needs API 31 (S). On older devices the flag is ignored and darkTheme alone
    // picks between the two fixed schemes.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    // The Typography is rebuilt on every composition from this value, so whatever family it
    // returns is what all styles use.
    val font = DynamicFontManager.rememberCustomFontFamily(context, config.customFontUrl)
    MaterialTheme(colorScheme = colorScheme, typography = Typography().withFont(font), content = content)
}

/**
 * Copies each of the fifteen Material 3 styles, keeping size, weight and spacing and changing only
 * the font family.
 */
private fun Typography.withFont(font: FontFamily) = Typography(
    displayLarge = displayLarge.copy(fontFamily = font),
    displayMedium = displayMedium.copy(fontFamily = font),
    displaySmall = displaySmall.copy(fontFamily = font),
    headlineLarge = headlineLarge.copy(fontFamily = font),
    headlineMedium = headlineMedium.copy(fontFamily = font),
    headlineSmall = headlineSmall.copy(fontFamily = font),
    titleLarge = titleLarge.copy(fontFamily = font),
    titleMedium = titleMedium.copy(fontFamily = font),
    titleSmall = titleSmall.copy(fontFamily = font),
    bodyLarge = bodyLarge.copy(fontFamily = font),
    bodyMedium = bodyMedium.copy(fontFamily = font),
    bodySmall = bodySmall.copy(fontFamily = font),
    labelLarge = labelLarge.copy(fontFamily = font),
    labelMedium = labelMedium.copy(fontFamily = font),
    labelSmall = labelSmall.copy(fontFamily = font),
)
