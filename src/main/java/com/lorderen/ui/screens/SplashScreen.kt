/*
 * Shows a full-screen splash built from the app's config and calls back once its timed sequence
 * ends. A single launched coroutine drives the sequence: after a short pause it raises the scale
 * and alpha targets, holds for the configured duration, optionally starts an exit fade or zoom,
 * then invokes the latest finish callback. Two animateFloatAsState values follow those targets
 * with 800 ms tweens and are applied to a wrapper box around the media. The media is picked by the
 * splash style: video, gif, an image, the bundled logo, or nothing. A loading indicator can be
 * layered over the animated content.
 */
package com.lorderen.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorderen.R
import com.lorderen.data.AppConfig
import com.lorderen.ui.components.AppLoadingIndicator
import com.lorderen.ui.components.MediaDecoder
import com.lorderen.ui.components.mediaPositionAlignment
import com.lorderen.ui.components.rememberColor

import kotlinx.coroutines.delay

@Composable
fun SplashScreen(
    config: AppConfig,
    onSplashFinished: () -> Unit
) {
    // Both are read on every composition, but the coroutine below captures the splash seen when it
    // launched, so later config changes do not alter its timing or exit choice.
    val splash = config.splash
    val loading = config.loading
    // The latest callback, so that what follows the splash reads the config current at its end.
    val finish by rememberUpdatedState(onSplashFinished)

    val backgroundColor = rememberColor(splash.backgroundColor, Color.White)

    // Giriş animasyonunun başladığını işaretler
    var isLaunched by remember { mutableStateOf(false) }

    // Animasyon değerleri (Boyut ve Opaklık)
    val animScaleTarget = remember { mutableStateOf(0.6f) }
    // The content starts at 60% size and fully transparent, so the entry grows and fades in from
    // these values.
    val animAlphaTarget = remember { mutableStateOf(0f) }

    // Each float eases toward its target over 800 ms whenever the coroutine writes a new target,
    // and a change made mid-tween retargets from the current value.
    val currentScale by animateFloatAsState(
        targetValue = animScaleTarget.value,
        animationSpec = tween(durationMillis = 800, easing = FastOutSlowInEasing),
        label = "SplashScale"
    )

    val currentAlpha by animateFloatAsState(
        targetValue = animAlphaTarget.value,
        animationSpec = tween(durationMillis = 800, easing = LinearOutSlowInEasing),
        label = "SplashAlpha"
    )

    // Giriş ve Çıkış Efekt Koreografisi
    LaunchedEffect(Unit) {
        // Whole sequence: 100 ms, then durationMs, then 400 ms for fade_out or zoom_out and 0
        // otherwise. For example, durationMs 2000 with fade_out calls finish about 2500 ms after
        // launch.
        delay(100) // Giriş animasyonundan önce küçük gecikme
        
        // Giriş Animasyonu (In)
        when (splash.animationIn.lowercase()) {
            "zoom_in" -> {
                // Matching is case-insensitive through lowercase(). Every value, zoom_in or not,
                // takes scale to 1.0 and alpha to 1.0, so the content fades in in all cases.
                animScaleTarget.value = 1.0f
                animAlphaTarget.value = 1.0f
            }
            else -> {
                animScaleTarget.value = 1.0f
                animAlphaTarget.value = 1.0f
            }
        }
        
        isLaunched = true

        // Bekleme süresi (Splash'te bekle)
        delay(splash.durationMs.toLong())

        // Çıkış Animasyonu (Out)
        when (splash.animationOut.lowercase()) {
            "fade_out" -> {
                // Only alpha moves, so the content fades toward transparent while the coroutine
                // waits 400 ms before finishing.
                animAlphaTarget.value = 0f
                delay(400)
            }
            "zoom_out" -> {
                // Scale rises past full size to 1.4 while alpha drops, giving a grow-and-fade
                // exit. The growth shows because the scale choice below also checks animationOut.
                animScaleTarget.value = 1.4f
                animAlphaTarget.value = 0f
                delay(400)
            }
            else -> {
                // "none"
            }
        }

        // Any other animationOut value, including none, reaches this right after the hold. The
        // callback comes from rememberUpdatedState, so a replaced onSplashFinished is the one
        // called even though this coroutine started earlier.
        finish()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        val shape = RoundedCornerShape(splash.cornerRadiusPx.dp)
        // Padding comes before clip, so the rounded corners apply to the inset area. Without
        // padding no clip is added and cornerRadiusPx has no visible effect.
        val mediaModifier = if (splash.paddingEnabled) {
            Modifier
                .fillMaxSize()
                .padding(splash.paddingPx.dp)
                .clip(shape)
        } else Modifier.fillMaxSize()

        // Scale animates only when either side uses zoom. For example, animationIn fade with
        // animationOut zoom_out still shows the 0.6 to 1.0 growth at entry, while fade with
        // fade_out stays at 1.0 and only alpha changes.
        val scale = if (splash.animationIn.lowercase() == "zoom_in") 
            currentScale else if (splash.animationOut.lowercase() == "zoom_out") currentScale else 1.0f

        // Alpha and scale wrap the whole media box, so its padding, clipping and content fade and
        // scale together.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(currentAlpha)
                .scale(scale),
            contentAlignment = Alignment.Center
        ) {
            // The same position value sets this box's alignment and is also passed to each
            // MediaDecoder.
            val contentAlignment = mediaPositionAlignment(splash.position)

            Box(
                modifier = mediaModifier,
                contentAlignment = contentAlignment
            ) {
                // Splash içeriğini stil tipine göre seç
                when (splash.style.lowercase()) {
                    "video" -> {
                        // Only the video style passes videoSound, and fit comes from config for
                        // video, gif and simple images.
                        MediaDecoder(
                            url = splash.mediaUrl,
                            type = "video",
                            fit = splash.fit,
                            position = splash.position,
                            videoSound = splash.videoSound
                        )
                    }
                    "gif" -> {
                        MediaDecoder(
                            url = splash.mediaUrl,
                            type = "gif",
                            fit = splash.fit,
                            position = splash.position
                        )
                    }
                    "icon" -> {
                        // This is a fixed 120 dp white circle. A configured image is forced to the
                        // contain fit; with a blank URL the bundled logo is shown at 100 dp
                        // instead.
                        Box(
                            modifier = Modifier
                                .size(120.dp)
                                .clip(CircleShape)
                                .background(Color.White),
                            contentAlignment = Alignment.Center
                        ) {
                            if (splash.mediaUrl.isNotBlank()) {
                                MediaDecoder(
                                    url = splash.mediaUrl,
                                    type = "image",
                                    fit = "contain",
                                    position = splash.position
                                )
                            } else {
                                Image(
                                    painter = painterResource(id = R.drawable.lorderen),
                                    contentDescription = config.appName,
                                    modifier = Modifier.size(100.dp)
                                )
                            }
                        }
                    }
                    "simple" -> {
                        if (splash.mediaUrl.isNotBlank()) {
                            MediaDecoder(
                                url = splash.mediaUrl,
                                type = "image",
                                fit = splash.fit,
                                position = splash.position
                            )
                        } else {
                            // With no media URL, the simple style falls back to the bundled logo
                            // with rounded corners above the app name in bold dark text.
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.lorderen),
                                    contentDescription = config.appName,
                                    modifier = Modifier
                                        .size(100.dp)
                                        .clip(RoundedCornerShape(20.dp))
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                Text(
                                    text = config.appName,
                                    fontSize = 28.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = Color(0xFF1D1D1F),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                    else -> {}
                }
            }
        }

        // Splash içinde yükleme göstergesini göster
        if (loading.showInSplash) {
            // This is declared after the animated box, so it draws on top of it and is neither
            // faded nor scaled by the entry and exit animations.
            AppLoadingIndicator(
                loadingConfig = loading,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
