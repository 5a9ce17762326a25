/*
 * Draws a full-screen loading overlay from a LoadingConfig: an icon (a remote image, a GIF, or a
 * circular spinner as fallback) and an optional text label, each placed at a configurable screen
 * position. One infinite transition produces a rotation angle and a pulsing alpha. These values
 * are passed to both the icon and the text, so all animated parts stay in step. When the icon and
 * text share a position they are stacked in one column; otherwise each is aligned on its own
 * inside the same Box. Edge spacing for every placement comes from getPaddingForAlignment, which
 * keys off the resolved Alignment.
 */
package com.lorderen.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorderen.data.LoadingConfig

/**
 * Nothing is drawn when both text and iconRawUrl are blank. A blank URL with non-blank text still
 * shows the fallback spinner, because the icon block also opens on non-blank text. The showIcon
 * and showText flags hide either part without changing the config.
 */
@Composable
fun AppLoadingIndicator(
    loadingConfig: LoadingConfig,
    showIcon: Boolean = true,
    showText: Boolean = true,
    modifier: Modifier = Modifier
) {
    if (loadingConfig.text.isBlank() && loadingConfig.iconRawUrl.isBlank()) return

    // Both animations come from this one transition. The angle loops from 0 to 360 every 1200 ms.
    // The alpha goes from 0.3 to 1.0 in 800 ms and back, so one full pulse takes 1600 ms.
    val infiniteTransition = rememberInfiniteTransition(label = "Loader Effects")
    
    // Animate Spin Effect
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "SpinAngle"
    )
    
    // Animate Flash/Fade Effect Alpha
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "PulseAlpha"
    )

    // Positions are compared case-insensitively, so "Bottom" and "bottom" count as the same
    // position and cause stacking.
    val resolvedIconPos = loadingConfig.iconPosition.lowercase()
    val resolvedTextPos = loadingConfig.textPosition.lowercase()
    val isSamePos = resolvedIconPos == resolvedTextPos
    
    // Each block aligns itself inside the outer Box with these values, and the same values choose
    // its edge padding.
    val iconAlign = mediaPositionAlignment(loadingConfig.iconPosition)
    val textAlign = mediaPositionAlignment(loadingConfig.textPosition)

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Draw the Loading Icon if enabled
        if (showIcon && (loadingConfig.iconRawUrl.isNotBlank() || loadingConfig.text.isNotBlank())) {
            val iconColorDefault = Color(0xFF007AFF)
            // The icon colour comes from textColor, not from a separate field, with
            // iconColorDefault as the second argument. Inside LoadingIconContent this colour is
            // used only by the fallback spinner.
            val primaryColorParsed = rememberColor(loadingConfig.textColor, iconColorDefault)
            
            Box(
                modifier = Modifier.align(iconAlign).then(getPaddingForAlignment(iconAlign)),
                contentAlignment = Alignment.Center
            ) {
                // If icon and text share the same position, draw them in a vertical column
                if (isSamePos && showText && loadingConfig.text.isNotBlank()) {
                    // This branch runs only when the positions match and the text is shown. The
                    // standalone text block below is then skipped by its !isSamePos || !showIcon
                    // check, so the label is never drawn twice.
                    val textColorDefault = Color(0xFF1D1D1F)
                    val textColorParsed = rememberColor(loadingConfig.textColor, textColorDefault)
                    val resolvedTextEffect = loadingConfig.textEffect.lowercase()

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        LoadingIconContent(
                            loadingConfig = loadingConfig,
                            color = primaryColorParsed,
                            angle = angle,
                            alpha = alpha
                        )
                        
                        // textMarginTop sets the gap in dp below the 64 dp icon box; for example,
                        // 12 gives a 12 dp gap above the label.
                        var textStyleMod = Modifier.padding(top = loadingConfig.textMarginTop.dp)
                        // "flash" and "fade" act the same way: both apply the shared pulse alpha.
                        // Any other value leaves the label fully opaque.
                        if (resolvedTextEffect == "flash" || resolvedTextEffect == "fade") {
                            textStyleMod = textStyleMod.alpha(alpha)
                        }
                        
                        Text(
                            text = loadingConfig.text,
                            modifier = textStyleMod,
                            color = textColorParsed,
                            fontSize = loadingConfig.textSize.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                    }
                } else {
                    // Draw only the icon inside its alignment
                    LoadingIconContent(
                        loadingConfig = loadingConfig,
                        color = primaryColorParsed,
                        angle = angle,
                        alpha = alpha
                    )
                }
            }
        }

        // Draw the Loading Text on its own if showText is true and it is not stacked under a shown
        // icon at the same position
        if (showText && (!isSamePos || !showIcon) && loadingConfig.text.isNotBlank()) {
            val textColorDefault = Color(0xFF1D1D1F)
            val textColorParsed = rememberColor(loadingConfig.textColor, textColorDefault)
            val resolvedTextEffect = loadingConfig.textEffect.lowercase()
            
            // The order matters: alignment first, then edge padding, then an extra 32 dp per side.
            // A bottom label therefore sits 56 dp from each side edge and 48 dp above the
            // navigation bar inset.
            var textBaseMod = Modifier
                .align(textAlign)
                .then(getPaddingForAlignment(textAlign))
                .padding(horizontal = 32.dp)
                
            if (resolvedTextEffect == "flash" || resolvedTextEffect == "fade") {
                textBaseMod = textBaseMod.alpha(alpha)
            }

            Text(
                text = loadingConfig.text,
                modifier = textBaseMod,
                color = textColorParsed,
                fontSize = loadingConfig.textSize.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
private fun LoadingIconContent(
    loadingConfig: LoadingConfig,
    color: Color,
    angle: Float,
    alpha: Float
) {
    // The box is always 64 dp. With "spin" the whole box rotates, including a loaded image.
    var modifier = Modifier.size(64.dp)
    
    // Apply dynamic active transforms based on iconEffect
    val resolvedEffect = loadingConfig.iconEffect.lowercase()
    // Values that are not recognised, including a blank one, match no branch and leave the icon
    // static.
    when (resolvedEffect) {
        "spin" -> modifier = modifier.rotate(angle)
        "flash" -> modifier = modifier.alpha(alpha)
        "fade" -> modifier = modifier.alpha(alpha)
    }
    
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        if (loadingConfig.iconRawUrl.isNotBlank()) {
            // The type is picked by a case-sensitive substring test. Any URL containing ".gif"
            // counts as a GIF, for example "x.gif?v=2", while ".GIF" does not.
            val isGif = loadingConfig.iconRawUrl.contains(".gif")
            val customType = if (isGif) "gif" else "image"
            
            MediaDecoder(
                url = loadingConfig.iconRawUrl,
                type = customType,
                fit = "contain",
                modifier = Modifier.size(64.dp)
            )
        } else {
            // Circular progress indicator as fallback if no raw URL
            CircularProgressIndicator(
                modifier = Modifier.size(36.dp),
                color = color,
                strokeWidth = 3.dp
            )
        }
    }
}

/**
 * Edge spacing is chosen by exact equality with the standard Alignment constants. Bottom
 * placements get the navigation bar inset plus 48 dp. Top placements get 48 dp from the top.
 * Center rows, or any other alignment, get only 24 dp on each side.
 */
private fun getPaddingForAlignment(alignment: Alignment): Modifier {
    return if (alignment == Alignment.BottomCenter || alignment == Alignment.BottomStart || alignment == Alignment.BottomEnd) {
        Modifier
            .navigationBarsPadding()
            .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 48.dp)
    } else if (alignment == Alignment.TopCenter || alignment == Alignment.TopStart || alignment == Alignment.TopEnd) {
        Modifier.padding(start = 24.dp, top = 48.dp, end = 24.dp, bottom = 0.dp)
    } else {
        Modifier.padding(horizontal = 24.dp)
    }
}
