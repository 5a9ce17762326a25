/*
 * Draws a full-screen lock view over a dark gradient, with decorative glows, an animated lock icon
 * and three actions, and leaves the actual license check to the caller through onCheckNow. One
 * infinite transition drives both the pulsing lock tile and the rotating halo behind it. A
 * remembered checking flag links the primary button to a LaunchedEffect: a tap sets the flag, the
 * effect calls onCheckNow, shows a spinner for a fixed pause and then clears the flag. The support
 * and purchase buttons hand a dial or view intent to the system, using values from config.license
 * with built-in fallbacks.
 */
package com.lorderen.license

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorderen.data.AppConfig
import kotlinx.coroutines.delay

// ── رنگ‌های صفحهٔ قفل ────────
private val Purple = Color(0xFF7C5CFF)
/**
 * Cyan tints the lower-right glow and the support button. Red and Gold colour the rotating halo,
 * and Red also colours the lock tile's border and shadow.
 */
private val Cyan   = Color(0xFF00D5FF)
private val Red    = Color(0xFFEF4444)
private val Gold   = Color(0xFFFFC75A)

/**
 * صفحهٔ قفل برای زمانی که لایسنس اپلیکیشن به پایان رسیده است.
 *
 * - دکمهٔ «بررسی فوری» onCheckNow را صدا می‌زند تا لایسنس فوراً بررسی شود.
 * - دکمه‌های تماس با پشتیبانی و خرید لایسنس، شماره و آدرس را از config.license
 *   می‌خوانند و در نبود آن‌ها مقدار پیش‌فرض به کار می‌رود.
 */
@Composable
fun AppLicenseLockScreen(
    config: AppConfig,
    onCheckNow: () -> Unit,
) {
    val context = LocalContext.current
    val license = config.license
    // A null license, a null field or a blank string all fall back to the default, so a support
    // value of "   " still yields the built-in number. The same chain applies to buyUrl below.
    val support = license?.support?.takeIf { it.isNotBlank() } ?: "05100000000"
    val buyUrl  = license?.buyUrl?.takeIf { it.isNotBlank() } ?: "https://vendor.example/license"

    // Both animations share this transition, so they start together and keep running for as long
    // as the screen stays composed.
    val pulse = rememberInfiniteTransition(label = "lockPulse")
    // Reverse mode runs from 1 to 1.12 in 1400 ms and back in another 1400 ms, a 2800 ms cycle. On
    // the 92 dp tile this peaks at about 103 dp.
    val scale by pulse.animateFloat(
        initialValue = 1f, targetValue = 1.12f,
        animationSpec = infiniteRepeatable(tween(1400, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "lockScale",
    )
    // Restart mode with linear easing gives a steady 40 degrees per second (360 over 9000 ms). The
    // jump from 360 back to 0 is invisible because both angles give the same orientation.
    val angle by pulse.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(9000, easing = LinearEasing)),
        label = "orbit",
    )

    // This flag is remembered across recompositions, and the button's label and spinner read it
    // directly.
    var checking by remember { mutableStateOf(false) }
    // Keyed on checking, the effect restarts on each change. A change to true runs the body, and
    // the reset to false relaunches it as a no-op. Taps while the flag is already true write the
    // same value, so nothing restarts and onCheckNow is not called again until the 2600 ms pause
    // ends.
    LaunchedEffect(checking) {
        if (checking) {
            // The spinner's duration is fixed by the delay below and does not depend on when, or
            // whether, the check completes.
            onCheckNow()
            // نمایش کوتاه حالت بارگذاری پس از درخواست بررسی
            delay(2600)
            checking = false
        }
    }

    // The gradient runs top to bottom and is built once per composition as the base layer under
    // the glows and content.
    val bgGradient = Brush.verticalGradient(listOf(Color(0xFF0B0E22), Color(0xFF05060F)))

    Box(
        Modifier
            .fillMaxSize()
            .background(bgGradient),
    ) {
        // لکه‌های نور تزئینی پس‌زمینه
        Box(
            Modifier
                .align(Alignment.TopStart)
                .offset((-60).dp, 60.dp)
                .size(260.dp)
                .background(Brush.radialGradient(listOf(Purple.copy(0.38f), Color.Transparent))),
        )
        // Offsets push each glow partly past the screen edge; for example, 60 dp of the 260 dp
        // upper glow sits left of the edge. The radial gradient fades to transparent, so neither
        // glow has a hard rim.
        Box(
            Modifier
                .align(Alignment.BottomEnd)
                .offset(40.dp, (-80).dp)
                .size(280.dp)
                .background(Brush.radialGradient(listOf(Cyan.copy(0.22f), Color.Transparent))),
        )

        // محتوای مرکزی — در نوار وضعیت/ناوبری قرار نمی‌گیرد
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 26.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // جایگاه آیکن قفل با هاله چرخان
            Box(
                contentAlignment = Alignment.Center,
            ) {
                // This box is drawn first, so it lies behind the tile. The 132 dp ring exceeds the
                // 92 dp tile by 20 dp on each side, and only that rim of the sweep gradient shows.
                // The angle is read inside graphicsLayer, so each frame updates the layer rather
                // than the box's size or position.
                Box(
                    Modifier
                        .size(132.dp)
                        .graphicsLayer { rotationZ = angle }
                        .clip(CircleShape)
                        .background(
                            Brush.sweepGradient(
                                listOf(Color.Transparent, Red.copy(0.65f), Gold.copy(0.55f), Color.Transparent),
                            ),
                        ),
                )
                // The scale modifier enlarges the drawing without changing the 92 dp layout slot,
                // so the pulse does not push the text below. At 1.12 the visible halo rim narrows
                // to about 14.5 dp, that is (132 − 103) / 2. Shadow, clip and border share one 30
                // dp corner shape, so they line up.
                Box(
                    Modifier
                        .size(92.dp)
                        .scale(scale)
                        .shadow(34.dp, RoundedCornerShape(30.dp), ambientColor = Red, spotColor = Red)
                        .clip(RoundedCornerShape(30.dp))
                        .background(Brush.linearGradient(listOf(Color(0xFF241322), Color(0xFF160B14))))
                        .border(1.5.dp, Red.copy(0.65f), RoundedCornerShape(30.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("🔒", fontSize = 40.sp)
                }
            }

            Spacer(Modifier.height(30.dp))

            Text(
                "لایسنس این اپلیکیشن به پایان رسیده است",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(10.dp))

            Text(
                "لطفاً با پشتیبانی تیم توسعه‌دهنده اپلیکیشن «نمونه‌سافت» در ارتباط باشید؛ پس از تمدید یا فعال‌سازی لایسنس، اپلیکیشن به‌صورت خودکار و آنی باز می‌شود.",
                color = Color(0xFFA7AEDE),
                fontSize = 13.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
            )

            Spacer(Modifier.height(28.dp))

            // دکمهٔ بررسی فوری (اولویت اصلی)
            Button(
                onClick = { checking = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
                    .shadow(22.dp, RoundedCornerShape(16.dp), ambientColor = Purple, spotColor = Purple),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Purple,
                ),
            ) {
                // Button content is laid out as a row, so the spinner, the spacer and the label
                // sit side by side while checking is true.
                if (checking) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = Color.White,
                        strokeWidth = 2.5.dp,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text("در حال بررسی لایسنس...", color = Color.White, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                } else {
                    Text("🔄 بررسی فوری لایسنس", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                }
            }

            Spacer(Modifier.height(12.dp))

            OutlinedButton(
                onClick = {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place a call. Any exception from starting it is swallowed, so a failed
                        // tap simply does nothing.
                        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$support")))
                    } catch (_: Exception) {}
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(16.dp),
                border = BorderStroke(1.2.dp, Cyan.copy(0.75f)),
            ) {
                // The label shows the same support value that is dialed, fallback included.
                Text("📞 تماس با پشتیبانی: $support", color = Cyan, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(12.dp))

            OutlinedButton(
                onClick = {
                    try {
                        // buyUrl is parsed exactly as given. If no app can handle the result, the
                        // exception lands in the empty catch and the tap has no visible effect.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(buyUrl)))
                    } catch (_: Exception) {}
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(16.dp),
                border = BorderStroke(1.dp, Color(0x33FFFFFF)),
            ) {
                Text("🛒 خرید لایسنس", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(26.dp))

            // The text is static. Within this composable, a check is triggered only by the button
            // above.
            Text(
                "این صفحه هر ۶۰ ثانیه وضعیت لایسنس را خودکار بررسی می‌کند.",
                color = Color(0xFF6C76A3),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp,
            )
        }
    }
}
