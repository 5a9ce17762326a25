/*
 * Draws the UI for a trial mode: a countdown chip with a confirmed exit, a promo dialog built from
 * a JSON object, and sound, vibration or notification cues shown with that dialog.
 * TrialCountdownChip only formats the time it is given, so the caller must recompose it as time
 * passes and must handle onExit. TrialPromoDialog reads all its settings from the "dialog" object
 * inside promo and draws nothing when that object is missing. When the dialog first appears it
 * runs feedback once with the same object, and safeHex checks the background color before Android
 * parses it.
 */
package com.lorderen.trial

import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.lorderen.ui.components.rememberColor

import org.json.JSONObject

/**
 * The purple doubles as the fallback accent color, and the gold colors the gold template's border
 * and label and the discount-code box.
 */
private val BgPurple = Color(0xFF7C5CFF)
internal val BgCyan = Color(0xFF00D5FF)
private val BgGold = Color(0xFFFFC75A)

// هشتگ #️⃣ تایمر تست با دکمه خروج
@Composable
fun TrialCountdownChip(remainingMillis: Long, onExit: () -> Unit) {
    // Integer division drops partial seconds. For example, 125_999 ms becomes 125 s, which shows
    // as 2:05.
    val total = (remainingMillis / 1000).toInt()
    val mm = total / 60
    val ss = total % 60
    // remember keeps the confirm flag across recompositions, so the dialog stays open while the
    // countdown text updates.
    var askConfirm by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    // هشتگ #️⃣ تایمر در بالای صفحه، وسط
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // The pill sits below the status bar, so it does not overlap system icons.
        Row(
            Modifier.statusBarsPadding().padding(top = 10.dp).clip(RoundedCornerShape(99.dp))
                .background(Color(0xE60B0E22)).border(1.dp, Color(0x6600D5FF), RoundedCornerShape(99.dp))
                .padding(horizontal = 6.dp, vertical = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            Text("⏱ تست: $mm:${ss.toString().padStart(2, '0')}", color = BgCyan, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp))
            Spacer(Modifier.width(2.dp))
            // Tapping the close circle only asks for confirmation; onExit runs only from the
            // dialog's confirm button.
            Box(
                Modifier.size(26.dp).clip(CircleShape).background(Color(0x33FF4D8D)).clickable { askConfirm = true },
                contentAlignment = Alignment.Center
            ) { Text("✕", color = Color(0xFFFF8FA5), fontSize = 12.sp, fontWeight = FontWeight.Black) }
        }
        // Confirm clears the flag before calling onExit. The dismiss button and an outside tap
        // only clear it.
        if (askConfirm) {
            AlertDialog(
                onDismissRequest = { askConfirm = false },
                confirmButton = { TextButton(onClick = { askConfirm = false; onExit() }) { Text("خروج") } },
                dismissButton = { TextButton(onClick = { askConfirm = false }) { Text("ادامه") } },
                title = { Text("خروج از حالت تست؟") },
                text = { Text("آیا مطمئن هستید؟") },
                containerColor = Color(0xFF10142C)
            )
        }
    }
}

// هشتگ #️⃣ دیالوگ تبلیغ — ۳ قالب: glass(کارت شیشه‌ای) / gold(طلایی) / aurora(بنفش‌آبی براق)
@Composable
fun TrialPromoDialog(promo: JSONObject?, onDismiss: () -> Unit) {
    // هشتگ #️⃣ ابعاد/پوزیشن جدا از قالب — قالب فقط ظاهر (رنگ) را کنترل می‌کند
    val d = promo?.optJSONObject("dialog") ?: return
    // Lowercasing lets "Gold" or "LARGE" match. Any value not listed falls to the else branch,
    // meaning glass, medium or center.
    val style = d.optString("template", "glass").lowercase()
    val size = d.optString("size", "medium").lowercase()
    val position = d.optString("position", "center").lowercase()
    // All four size values come from one key. For example, "large" gives 94% width, 28dp padding,
    // 22sp title and 16sp body.
    val widthFrac = when (size) { "small" -> 0.78f; "large" -> 0.94f; else -> 0.86f }
    val pad = when (size) { "small" -> 16.dp; "large" -> 28.dp; else -> 22.dp }
    val titleSp = when (size) { "small" -> 16.sp; "large" -> 22.sp; else -> 19.sp }
    val bodySp = when (size) { "small" -> 12.sp; "large" -> 16.sp; else -> 14.sp }
    // optString returns an empty string for a missing key, so ifBlank also covers an absent or
    // blank text_color.
    val textColor = rememberColor(d.optString("text_color").ifBlank { "#FFFFFF" }, Color.White)
    // هشتگ #️⃣ رنگ پس‌زمینه کاربر را برای همه قالب‌ها اعمال کن
    val bgColorHex = d.optString("bg_color", "#12163A")
    val accent = rememberColor(d.optString("accent_color").ifBlank { "#7C5CFF" }, BgPurple)
    val pos = when (position) { "top" -> Alignment.TopCenter; "bottom" -> Alignment.BottomCenter; else -> Alignment.Center }
    // optString defaults apply only when a key is absent. A title that is present but empty stays
    // empty, while a blank button label is replaced at render time.
    val title = d.optString("title", "اپلیکیشن اختصاصی شما")
    val body = d.optString("body", "")
    val btnText = d.optString("button_text", "مشاهده و خرید")
    val link = d.optString("link", "")
    val code = d.optString("discount_code", "")
    // هشتگ #️⃣ انیمیشن ورود (حرکات) — کارت از اندازه کوچک‌تر وارد می‌شود
    var entered by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    // LaunchedEffect(Unit) runs once after the first composition. Flipping entered then animates
    // the card scale from 0.82 to 1.
    androidx.compose.runtime.LaunchedEffect(Unit) { entered = true }
    val scale by androidx.compose.animation.core.animateFloatAsState(targetValue = if (entered) 1f else 0.82f, label = "dlgScale")
    // A back press or an outside tap also goes to onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        val ctx = LocalContext.current
        // This runs once per dialog showing, using the dialog's own context.
        androidx.compose.runtime.LaunchedEffect(Unit) { feedback(ctx, d) }
        // هشتگ #️⃣ موقعیت دیالوگ از داخل Dialog
        Box(Modifier.fillMaxSize(), contentAlignment = pos) {
        // safeHex passes only #RRGGBB or #AARRGGBB, both forms that parseColor accepts. Anything
        // else, such as "red" or "#FFF", is replaced by the template's default before parsing.
        val cardBg = when (style) {
            "aurora" -> Color(android.graphics.Color.parseColor(safeHex(bgColorHex, "#1A1440")))
            "gold" -> Color(android.graphics.Color.parseColor(safeHex(bgColorHex, "#171103")))
            else -> Color(android.graphics.Color.parseColor(safeHex(bgColorHex, "#12163A")))
        }
        // The entry animation scales the whole card, border included, around its center.
        Card(
            Modifier.fillMaxWidth(widthFrac).scale(scale),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = cardBg),
            border = androidx.compose.foundation.BorderStroke(1.dp, when (style) {
                "aurora" -> accent.copy(alpha = 0.8f)
                "gold" -> BgGold.copy(alpha = 0.8f)
                else -> Color(0x59FFFFFF)
            })
        ) {
            Column(Modifier.fillMaxWidth().padding(pad), horizontalAlignment = Alignment.CenterHorizontally) {
                // تگ بالای تبلیغ فقط در قالب «درخشان»
                if (style == "aurora") {
                    Box(Modifier.padding(bottom = 12.dp).clip(RoundedCornerShape(99.dp))
                        .background(Brush.linearGradient(listOf(BgPurple, BgCyan))).padding(horizontal = 14.dp, vertical = 5.dp)) {
                        Text("✨ اپ‌پاش", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
                if (style == "gold") Text("🔥 پیشنهاد ویژه", color = BgGold, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = 10.dp))
                // Only glass gives the title bottom padding. The other templates already space it
                // with their badges.
                Text(title, color = textColor, fontSize = titleSp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center, modifier = if (style == "glass") Modifier.padding(bottom = 10.dp) else Modifier)
                if (body.isNotBlank()) {
                    // Line height is 1.75 times the body size. For example, a 14sp body gets
                    // 24.5sp lines.
                    Text(body, color = textColor.copy(alpha = 0.82f), fontSize = bodySp, textAlign = TextAlign.Center, lineHeight = (bodySp.value * 1.75f).sp)
                    Spacer(Modifier.height(12.dp))
                }
                // هشتگ #️⃣ کد تخفیف در باکس طلایی
                if (code.isNotBlank()) {
                    Box(Modifier.clip(RoundedCornerShape(12.dp)).background(BgGold.copy(alpha = 0.12f)).border(1.dp, BgGold.copy(alpha = 0.65f), RoundedCornerShape(12.dp)).padding(horizontal = 18.dp, vertical = 10.dp)) {
                        Text("🎟 کد تخفیف:  $code", color = BgGold, fontSize = 15.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                    }
                    Spacer(Modifier.height(14.dp))
                }
                // The main button tries to open link with ACTION_VIEW and ignores any failure, for
                // example when no app can handle the URI. It closes the dialog whether or not the
                // link opened.
                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // دکمه بستن
                    TextButton(onClick = onDismiss) { Text("بستن") }
                    // هشتگ #️⃣ دکمه اصلی = مشاهده و خرید → لینک را باز و دیالوگ را می‌بندد
                    TextButton(onClick = {
                        if (link.isNotBlank()) { try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) } catch (_: Exception) {} }
                        onDismiss()
                    }) {
                        Text(btnText.ifBlank { "مشاهده و خرید" }, color = BgCyan, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }
        }
        }
    }
}

// هشتگ #️⃣ رنگ هگز کاربر — اگر مقدارش نامعتبر بود رنگ پیش‌فرض اعمال شود
private fun safeHex(hex: String, fallback: String): String = if (hex.matches(Regex("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})\$"))) hex else fallback

// هشتگ #️⃣ بازخورد شنیدنی/لرزشی/نوتیف هنگام نمایش (vibrate/sound/notify از تبلیغ)
fun feedback(ctx: android.content.Context, d: JSONObject) {
    // The outer catch keeps a failure in the notification branch from reaching the composition
    // that launched this function.
    try {
        if (d.optBoolean("sound", false)) {
            // Volume 55 is on ToneGenerator's 0–100 scale, and the beep lasts 220 ms. A failure
            // here is caught on its own so vibration and notification still run.
            try { android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 55).startTone(android.media.ToneGenerator.TONE_PROP_BEEP, 220) } catch (_: Exception) {}
        }
        if (d.optBoolean("vibrate", false)) {
            try {
                val v = ctx.getSystemService(android.content.Context.VIBRATOR_SERVICE) as android.os.Vibrator
                // This is the waveform pattern: 0 ms wait, 60 ms on, 60 ms off, 100 ms on. The -1
                // means it plays once without repeating.
                val p = longArrayOf(0, 60, 60, 100)
                // VibrationEffect exists only from API 26, so older devices use the deprecated
                // array overload with the same pattern.
                if (android.os.Build.VERSION.SDK_INT >= 26) v.vibrate(android.os.VibrationEffect.createWaveform(p, -1))
                else @Suppress("DEPRECATION") v.vibrate(p, -1)
            } catch (_: Exception) {}
        }
        if (d.optBoolean("notify", false)) {
            val nm = ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            // From API 26 a notification needs a channel. Creating one with an existing id reuses
            // it rather than adding another.
            if (android.os.Build.VERSION.SDK_INT >= 26) nm.createNotificationChannel(android.app.NotificationChannel("apppash_trial", "پیام‌های اپ‌پاش", android.app.NotificationManager.IMPORTANCE_HIGH))
            // The notification reuses the dialog's title and body keys, but its default title
            // differs from the dialog's.
            val notif = androidx.core.app.NotificationCompat.Builder(ctx, "apppash_trial")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(d.optString("title", "پیام اپ‌پاش"))
                .setContentText(d.optString("body", ""))
                .setStyle(androidx.core.app.NotificationCompat.BigTextStyle().bigText(d.optString("body", "")))
                .setAutoCancel(true).build()
            // The id is the current time in milliseconds modulo 10000, so it falls in 0–9999. For
            // example, a time ending in …123456 gives id 3456, so later notifications usually get
            // new ids instead of replacing earlier ones.
            nm.notify((System.currentTimeMillis() % 10000).toInt(), notif)
        }
    } catch (_: Exception) {}
}
