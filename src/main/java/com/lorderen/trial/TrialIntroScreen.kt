/*
 * Builds the screen shown when the free trial ends and offers the full version. TrialIntroScreen
 * reads its texts, links, phone number and accent color from the trial manager's admin UI
 * settings, and uses a built-in Persian default for each value that is missing or blank. One
 * infinite transition drives the drifting background orbs, the price card tilt and the shine on
 * the main button. Each content block is wrapped in Appear with a larger delay, so the blocks fade
 * and slide in one after another. Taps lead out of the app through openUrl, a dial intent or the
 * clipboard, and the restart button hands control back to the caller through onRestart.
 */
package com.lorderen.trial

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorderen.ui.theme.yekanFontFamily
import kotlinx.coroutines.delay

/**
 * Shared accent colors. TGold is private to this file and colors the new price and the discount
 * pill.
 */
internal val TPurple = Color(0xFF7C5CFF)
internal val TCyan = Color(0xFF00D5FF)
private val TGold = Color(0xFFFFC75A)
internal val TMut = Color(0xFFA7AEDE)

@Composable
fun TrialFontScope(content: @Composable () -> Unit) {
    // Provides a fresh TextStyle that sets only the font family, so any other style fields from an
    // outer LocalTextStyle are dropped for Text composables inside content, not merged.
    androidx.compose.runtime.CompositionLocalProvider(
        androidx.compose.material3.LocalTextStyle provides
            androidx.compose.ui.text.TextStyle(fontFamily = yekanFontFamily),
        content = content
    )
}

@Composable
private fun Appear(delayMs: Int, content: @Composable () -> Unit) {
    // Starts hidden. The remembered flag stays true after the first reveal, so later
    // recompositions do not replay the animation.
    var vis by remember { mutableStateOf(false) }
    // Keyed on Unit, so the delay runs once when Appear enters composition. A later change to
    // delayMs has no effect on a block already shown.
    LaunchedEffect(Unit) { delay(delayMs.toLong()); vis = true }
    // Fades in over 550 ms while sliding up from one full content height below (the lambda returns
    // the full height), over 650 ms.
    AnimatedVisibility(
        visible = vis,
        enter = fadeIn(tween(550)) +
            slideInVertically(tween(650, easing = FastOutSlowInEasing)) { it }
    ) { content() }
}

@Composable
fun TrialIntroScreen(mgr: TrialManager, onRestart: () -> Unit) {
    val ctx = LocalContext.current
    val ui = mgr.adminUi
    // Display texts come from settings.intro, while the URLs and phone number below come straight
    // from settings. If the admin UI or either object is missing, intro is null and every txt call
    // returns its default.
    val intro = ui?.optJSONObject("settings")?.optJSONObject("intro")

    // org.json optString returns an empty string for a missing key, so takeIf maps both a missing
    // key and a blank value to the default d.
    fun txt(k: String, d: String): String = intro?.optString(k)?.takeIf { it.isNotBlank() } ?: d
    // The placeholder is replaced in a configured title as well as in the default one. For
    // example, durationMin 30 turns %MIN% into 30.
    val title = txt("title", "⏱ %MIN% دقیقه تست رایگان تمام شد!")
        .replace("%MIN%", mgr.durationMin.toString())
    val desc = txt("desc",
        "امیدوارم از تجربه‌ی اپلیکیشن اختصاصی‌تان لذت برده باشید. برای ادامه استفاده، نسخه کامل را با تخفیف ویژه تهیه کنید.")
    val priceTitle = txt("price_title", "پکیج کامل اپلیکیشن وب‌ویو + افزونه")
    val priceOld = txt("price_old", "۲,۰۰۰,۰۰۰")
    val priceNew = txt("price_new", "۱,۰۰۰,۰۰۰")
    val currency = txt("currency", "تومان")
    val discountLabel = txt("discount_label", "🔥 ۵۰٪ تخفیف ویژه")
    // Defaults to empty, which hides the coupon hint and disables copying further down.
    val copyCode = txt("copy_code", "")
    val buyText = txt("buy_text", "🛒 خرید با تخفیف")
    val callText = txt("call_text", "📞 تماس با پشتیبانی")
    val purchaseUrl = ui?.optJSONObject("settings")?.optString("purchase_url")
        ?.takeIf { it.isNotBlank() } ?: "https://vendor.example/web2app"
    val shopUrl = ui?.optJSONObject("settings")?.optString("shop_url")
        ?.takeIf { it.isNotBlank() } ?: "https://vendor.example/shop/webview/"
    val phone = ui?.optJSONObject("settings")?.optString("phone")
        ?.takeIf { it.isNotBlank() } ?: "05100000000"

    // Only a literal # followed by exactly six hex digits is used. For example, #7C5CFF passes,
    // while #FFF or an eight-digit ARGB value falls back to the same purple. runCatching also
    // catches any exception parseColor throws.
    val buyColor = runCatching {
        val hex = txt("buy_color", "#7C5CFF")
        if (hex.matches(Regex("^#[0-9a-fA-F]{6}$")))
            Color(android.graphics.Color.parseColor(hex)) else Color(0xFF7C5CFF)
    }.getOrDefault(Color(0xFF7C5CFF))

    // True while the discount pill shows the copied confirmation. The LaunchedEffect below the
    // price card resets it.
    var copied by remember { mutableStateOf(false) }

    // All four animations share this single transition, which recomposes the screen on every
    // frame.
    val inf = rememberInfiniteTransition(label = "ambient")
    // Runs from 0 to 1 and back over 9 s each way. The first orb then moves between -70 and +70 px
    // horizontally and from 0 to 220 px down.
    val orb1 by inf.animateFloat(0f, 1f,
        infiniteRepeatable(tween(9000), RepeatMode.Reverse), label = "orb1")
    // Runs linearly from 0 to 1 over 12 s and restarts at 0 (the default repeat mode). The second
    // orb therefore jumps back at the end of each cycle, from x -80, y 0 to x +80, y -160 px.
    val orb2 by inf.animateFloat(0f, 1f,
        infiniteRepeatable(tween(12000, easing = LinearEasing)), label = "orb2")
    // Degrees of rotationX for the price card, swinging between -2.5 and +2.5 every 2.6 s.
    val tilt by inf.animateFloat(-2.5f, 2.5f,
        infiniteRepeatable(tween(2600, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "tilt")
    // Read through .value rather than a delegate, but used the same way. Each 2.8 s sweep starts
    // after a 900 ms pause.
    val shine = inf.animateFloat(-130f, 130f,
        infiniteRepeatable(tween(2800, delayMillis = 900, easing = EaseInOutCubic)),
        label = "shine").value

    Box(Modifier.fillMaxSize().background(
        Brush.verticalGradient(listOf(Color(0xFF0B0E22), Color(0xFF06070F))))) {
        // Has no alignment, so this orb sits at the top start of the screen. The graphicsLayer
        // translations are in pixels.
        Box(Modifier.size(300.dp).graphicsLayer {
                translationX = (orb1 - 0.5f) * 140f; translationY = orb1 * 220f; alpha = .55f
            }.background(Brush.radialGradient(
                listOf(TPurple.copy(.4f), Color.Transparent))))
        Box(Modifier.align(Alignment.BottomStart).size(340.dp).graphicsLayer {
                translationX = (orb2 - 0.5f) * -160f; translationY = (orb2 - 1f) * 160f; alpha = .45f
            }.background(Brush.radialGradient(
                listOf(TCyan.copy(.28f), Color.Transparent))))

        TrialFontScope {
            // The scroll modifier comes before the padding, so the padding scrolls with the
            // content. The bottom padding adds up to 30 + 40 = 70 dp, above the navigation bar
            // inset.
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                    .navigationBarsPadding().padding(22.dp, 30.dp).padding(bottom = 40.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Delays grow from 60 to 1240 ms down the page and set the order in which the
                // blocks are revealed.
                Appear(60) {
                    Box(Modifier.size(92.dp).clip(CircleShape).background(TPurple.copy(.12f)),
                        contentAlignment = Alignment.Center) {
                        Text("⏱", fontSize = 46.sp)
                    }
                }
                Spacer(Modifier.height(14.dp))
                Appear(160) {
                    Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center, lineHeight = 34.sp)
                }
                Appear(260) {
                    Text(desc, color = TMut, fontSize = 13.sp, textAlign = TextAlign.Center,
                        lineHeight = 23.sp,
                        modifier = Modifier.padding(top = 8.dp, bottom = 18.dp))
                }

                // Fixed feature list, not read from settings. Row i appears at 320 + 80·i ms, so
                // the six rows appear from 320 to 720 ms, just before the price card at 820 ms.
                listOf(
                    "🎬" to "اسپلش، اینترو و لودینگ سفارشی با جایگاه و پدینگ",
                    "🔔" to "پوش نوتیفیکیشن از وردپرس با فایربیس",
                    "📶" to "PWA، حالت آفلاین و صفحه قطع اینترنت اختصاصی",
                    "🛡️" to "ضد اسکرین‌شات، توکن امن و کنترل دسترسی‌ها",
                    "🔑" to "خروجی APK + AAB با کلید امضای اختصاصی شما",
                    "⚙️" to "مدیریت کامل و لحظه‌ای از پیشخوان وردپرس"
                ).forEachIndexed { i, (ic, tx) ->
                    Appear(320 + i * 80) {
                        Row(Modifier.fillMaxWidth().padding(bottom = 8.dp)
                            .clip(RoundedCornerShape(14.dp)).background(Color(0x0DFFFFFF))
                            .border(BorderStroke(1.dp, Color(0x1AFFFFFF)),
                                RoundedCornerShape(14.dp))
                            .padding(14.dp, 11.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start) {
                            // Unspecified color lets the emoji fall back to the inherited content
                            // color instead of a forced tint.
                            Text(ic, fontSize = 18.sp, color = Color.Unspecified)
                            Spacer(Modifier.width(10.dp))
                            Text(tx, color = Color(0xFFE4E8FF), fontSize = 12.5.sp,
                                textAlign = TextAlign.Start)
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))

                Appear(820) {
                    Column(
                        Modifier.fillMaxWidth()
                            .graphicsLayer {
                                // cameraDistance is given in pixels here, so multiplying by
                                // density keeps the perspective of the tilt the same across screen
                                // densities.
                                rotationX = tilt; cameraDistance = 14f * density
                            }
                            .shadow(30.dp, RoundedCornerShape(22.dp), ambientColor = buyColor.copy(.5f), spotColor = buyColor.copy(.5f))
                            .clip(RoundedCornerShape(22.dp))
                            .background(Brush.linearGradient(listOf(buyColor.copy(.22f), Color(0xE60A0D1F))))
                            .border(BorderStroke(1.5.dp, buyColor.copy(.75f)), RoundedCornerShape(22.dp))
                            .padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(priceTitle, color = Color.White, fontSize = 13.5.sp,
                            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(8.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically) {
                            Text(priceOld, color = Color(0xFF8F97BD), fontSize = 15.sp)
                            Spacer(Modifier.width(8.dp))
                            Text(priceNew, color = TGold, fontSize = 28.sp,
                                fontWeight = FontWeight.ExtraBold)
                            Spacer(Modifier.width(6.dp))
                            Text(currency, color = TMut, fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(10.dp))
                        // hasCopy both gates the clickable and hides the coupon hint, so a blank
                        // code leaves a plain, untappable discount label.
                        val hasCopy = copyCode.isNotBlank()
                        Box(
                            Modifier.shadow(16.dp, RoundedCornerShape(99.dp),
                                    ambientColor = TGold, spotColor = TGold)
                                .clip(RoundedCornerShape(99.dp))
                                .background(Brush.linearGradient(listOf(TGold, Color(0xFFFF7A3D))))
                                .clickable(enabled = hasCopy) {
                                    // Any failure to get the clipboard or set the clip is
                                    // swallowed by runCatching. In that case copied stays false
                                    // and no confirmation appears.
                                    if (copyCode.isNotBlank()) {
                                        runCatching {
                                            val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                                            cm.setPrimaryClip(android.content.ClipData.newPlainText("vendor", copyCode))
                                            copied = true
                                        }
                                    }
                                }
                                .padding(16.dp, 7.dp)
                        ) {
                            // Also checks hasCopy, so if copyCode turns blank while copied is
                            // still true, the label goes back to discountLabel.
                            Text(
                                if (copied && hasCopy) "✓ کپی شد!" else discountLabel,
                                color = Color(0xFF141005), fontSize = 12.5.sp,
                                fontWeight = FontWeight.Black, textAlign = TextAlign.Center
                            )
                        }
                        if (hasCopy) {
                            Text("کد تخفیف: $copyCode — برای کپی لمس کنید",
                                color = TMut, fontSize = 10.5.sp, textAlign = TextAlign.Center,
                                modifier = Modifier.padding(top = 8.dp))
                        }
                    }
                }
                // Keyed on copied, so it restarts when copied turns true and clears it after 1800
                // ms. A second tap while it is already true does not change the key and does not
                // extend the timer. It sits outside Appear, so it runs even before the card is
                // revealed.
                LaunchedEffect(copied) { if (copied) { delay(1800); copied = false } }

                Spacer(Modifier.height(18.dp))

                Appear(940) {
                    // Uses shopUrl, while the outlined button below opens purchaseUrl.
                    Button(
                        onClick = { openUrl(ctx, shopUrl) },
                        modifier = Modifier.fillMaxWidth().height(56.dp)
                            .shadow(24.dp, RoundedCornerShape(16.dp), ambientColor = buyColor, spotColor = buyColor),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = buyColor),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // shine / 100 × twice the width gives the offset: at -130 the band
                            // sits 2.6 widths left, at 0 it is centered, and at +130 it sits 2.6
                            // widths right. It only overlaps the button while shine is between -50
                            // and 50.
                            Box(Modifier.fillMaxSize().graphicsLayer { translationX = shine / 100f * (this.size.width * 2f) }
                                .background(Brush.linearGradient(listOf(Color.Transparent, Color(0x55FFFFFF), Color.Transparent))))
                            Text(buyText, color = Color.White, fontSize = 15.5.sp, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                }
                Spacer(Modifier.height(10.dp))
                Appear(1020) {
                    OutlinedButton(
                        onClick = { openUrl(ctx, purchaseUrl) },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape = RoundedCornerShape(16.dp),
                        border = BorderStroke(1.2.dp, TCyan.copy(.7f))
                    ) {
                        Text("💬 خرید آنلاین در سایت", color = TCyan, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(10.dp))
                Appear(1090) {
                    OutlinedButton(
                        onClick = {
                            runCatching {
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // places no call itself. runCatching drops the failure when no app
                                // handles the intent.
                                ctx.startActivity(Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:$phone")))
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape = RoundedCornerShape(16.dp),
                        border = BorderStroke(1.dp, Color(0x33FFFFFF))
                    ) {
                        Text(callText, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(10.dp))
                Appear(1160) {
                    // What restarting does is left entirely to the caller's onRestart.
                    Button(
                        onClick = onRestart,
                        modifier = Modifier.fillMaxWidth().height(54.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0x1AFFFFFF))
                    ) {
                        Text("🔄 شروع مجدد تست", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(18.dp))
                Appear(1240) {
                    Text("تست رایگان هر نسخه فقط یک‌بار فعال می‌شود.",
                        color = TMut, fontSize = 11.sp, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/**
 * Both the intent start and any exception it throws, such as no app being able to handle the URL,
 * are swallowed, so a failed tap does nothing visible.
 */
private fun openUrl(ctx: Context, url: String) {
    runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}
