/*
 * Collects a site domain, first and last name, email and mobile number before a timed demo starts,
 * checks them on submit, and passes a normalized TrialProfile to onStart. Each field keeps its
 * text in its own remembered state, and every field also shares one error state. Any edit clears
 * that error. The submit handler runs its checks in a fixed order and stops at the first failure,
 * writing its message into the error state, which the card then shows under the phone field. The
 * secondary button skips the form entirely and only calls onShowIntro.
 */
package com.lorderen.trial

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorderen.BuildConfig

// TrialGateScreen — فرم ورود دامنهٔ سایت و مشخصات کاربر برای شروع نسخهٔ نمایشی.
private val BgTop    = Color(0xFF0B0E22)
/**
 * BgBottom and BgTop are the two stops of the full-screen vertical gradient behind everything, top
 * to bottom; all palette values are private to this file.
 */
private val BgBottom = Color(0xFF06070F)
/**
 * Accent fills the submit button and marks the focused field indicator; Accent2 colours the
 * cursor, the focused label and one feature chip.
 */
private val Accent   = Color(0xFF7C5CFF)
private val Accent2  = Color(0xFF00D5FF)
/**
 * Gold is used only for the intro button label and the minutes chip, which sets both apart from
 * the white and InkSoft text.
 */
private val Gold     = Color(0xFFFFC75A)
/**
 * InkSoft is the muted colour for secondary text: the subtitle, the card hint, unfocused labels,
 * one chip and the purchase line.
 */
private val InkSoft  = Color(0xFFA7AEDE)

/**
 * The profile argument is read only when each remember block first runs, so a returning user sees
 * the form pre-filled. A different profile passed on a later recomposition does not reset fields
 * that already exist.
 */
@Composable
fun TrialGateScreen(
    profile: TrialProfile?,
    onShowIntro: () -> Unit,
    onStart: (TrialProfile) -> Unit,
) {
    // اگر پروفایل قبلی وجود داشته باشد، فرم با آن پیش‌پر می‌شود؛ در غیر این صورت همه فیلدها خالی‌اند.
    val domain    = remember { mutableStateOf(profile?.domain    ?: "") }
    val firstName = remember { mutableStateOf(profile?.firstName ?: "") }
    val lastName  = remember { mutableStateOf(profile?.lastName  ?: "") }
    val email     = remember { mutableStateOf(profile?.email     ?: "") }
    val phone     = remember { mutableStateOf(profile?.phone     ?: "") }
    // Holds at most one message at a time, and null hides the warning row. Only the submit handler
    // sets it, and every onValueChange clears it. A stale message therefore disappears on the
    // first keystroke in any field.
    val error     = remember { mutableStateOf<String?>(null) }
    // TRIAL_MINUTES is a build-time constant read once per composition and interpolated in two
    // places, the subtitle and the minutes chip, so both always show the same number.
    val trialMinutes = BuildConfig.TRIAL_MINUTES

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(BgTop, BgBottom))),
        contentAlignment = Alignment.TopStart,
    ) {
    // The column inside scrolls vertically so the whole card stays reachable on short screens. It
    // applies navigation-bar insets before its fixed 24dp/40dp padding, plus an extra 36dp at the
    // bottom, so the last line sits clear of the system bar.
    TrialFontScope {
        // ستون اصلی — قابل اسکرول
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 40.dp)
                .padding(bottom = 36.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("🚀", fontSize = 56.sp)
            Text(
                text = "اپ پاش — نسخه نمایشی",
                style = TextStyle(
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.ExtraBold,
                ),
            )
            Spacer(Modifier.height(6.dp))
            // The sentence is built by string concatenation with trialMinutes in the middle; for
            // example, a build value of 15 makes the second half read "15 دقیقه کامل تست کنید".
            Text(
                text = "دامنه سایت وردپرسی خود را وارد کنید تا اپلیکیشن اختصاصی‌تان را " +
                        "$trialMinutes دقیقه کامل تست کنید",
                color = InkSoft,
                fontSize = 13.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )

            Spacer(Modifier.height(26.dp))

            // ─── فرم ورود اطلاعات: دامنه + مشخصات ───
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape    = RoundedCornerShape(22.dp),
                colors   = CardDefaults.cardColors(containerColor = Color(0x14FFFFFF)),
                border   = BorderStroke(1.dp, Color(0x26FFFFFF)),
            ) {
                // The inner column stacks the title, the hint, the five inputs, the optional error
                // row and two buttons, all inside the card's 20dp padding.
                Column(modifier = Modifier.padding(20.dp)) {
                    Text(
                        text = "اطلاعات سایت و شما",
                        color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "فقط یک‌بار وارد کنید؛ در تست‌های بعدی خودکار پر می‌شود.",
                        color = InkSoft, fontSize = 11.sp,
                    )
                    Spacer(Modifier.height(14.dp))

                    // One colour set is built here and passed to all five text fields, so a change
                    // to it restyles the whole form at once.
                    val fieldColors = TextFieldDefaults.colors(
                        focusedTextColor       = Color.White,
                        unfocusedTextColor     = Color.White,
                        errorTextColor         = Color(0xFFFFB3C1),
                        focusedContainerColor  = Color(0x0DFFFFFF),
                        unfocusedContainerColor= Color(0x0DFFFFFF),
                        cursorColor            = Accent2,
                        focusedIndicatorColor  = Accent,
                        unfocusedIndicatorColor= Color(0x33FFFFFF),
                        errorIndicatorColor    = Color(0xFFFF5F7E),
                        focusedLabelColor      = Accent2,
                        unfocusedLabelColor    = InkSoft,
                    )

                    // دامنه سایت (اجباری)
                    OutlinedTextField(
                        value         = domain.value,
                        onValueChange = { domain.value = it; error.value = null },
                        modifier      = Modifier.fillMaxWidth(),
                        textStyle     = TextStyle(textAlign = TextAlign.Start),
                        label         = { Text("دامنه سایت") },
                        shape         = RoundedCornerShape(14.dp),
                        colors        = fieldColors,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Next),
                        singleLine = true,
                    )
                    Spacer(Modifier.height(10.dp))

                    // نام + نام خانوادگی (اجباری) — دو ستونه
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // Both name fields take weight(1f), so they split the row width equally
                        // after the 10dp gap; the IME Next action moves from first name to last
                        // name.
                        OutlinedTextField(
                            value = firstName.value,
                            onValueChange = { firstName.value = it; error.value = null },
                            modifier = Modifier.weight(1f),
                            label = { Text("نام") },
                            shape = RoundedCornerShape(14.dp),
                            colors = fieldColors,
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                            singleLine = true,
                        )
                        OutlinedTextField(
                            value = lastName.value,
                            onValueChange = { lastName.value = it; error.value = null },
                            modifier = Modifier.weight(1f),
                            label = { Text("نام خانوادگی") },
                            shape = RoundedCornerShape(14.dp),
                            colors = fieldColors,
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                            singleLine = true,
                        )
                    }
                    Spacer(Modifier.height(10.dp))

                    // ایمیل (اجباری + ولیدیشن)
                    OutlinedTextField(
                        value = email.value,
                        onValueChange = { email.value = it; error.value = null },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("ایمیل") },
                        shape = RoundedCornerShape(14.dp),
                        colors = fieldColors,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                        singleLine = true,
                    )
                    Spacer(Modifier.height(10.dp))

                    // شماره موبایل (اجباری؛ ۱۱ رقم با شروع ۰۹)
                    OutlinedTextField(
                        value = phone.value,
                        onValueChange = { phone.value = it; error.value = null },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("شماره موبایل") },
                        shape = RoundedCornerShape(14.dp),
                        colors = fieldColors,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
                        singleLine = true,
                    )

                    // The spacer sits inside the let together with the message, so when error is
                    // null the card has no empty 10dp gap above the submit spacer.
                    error.value?.let {
                        Spacer(Modifier.height(10.dp))
                        Text("⚠️ $it", color = Color(0xFFFF8FA5), fontSize = 12.5.sp)
                    }

                    Spacer(Modifier.height(18.dp))
                    Button(
                        onClick = {
                            val d = domain.value.trim()
                                .removePrefix("https://").removePrefix("http://")
                                .removeSuffix("/").lowercase()
                            val domainOk = Regex("^[a-z0-9.-]+\\.[a-z]{2,}$").matches(d)
                            if (!domainOk) { error.value = "دامنه معتبر نیست. مثال: mysite.com"; return@Button }
                            if (firstName.value.trim().length < 2) { error.value = "نام خود را وارد کنید."; return@Button }
                            if (lastName.value.trim().length < 2)  { error.value = "نام خانوادگی خود را وارد کنید."; return@Button }
                            val mailOk = Regex("^[^@\\s]+@[^@\\s]+\\.[a-z]{2,}$")
                                .matches(email.value.trim().lowercase())
                            if (!mailOk) { error.value = "ایمیل معتبر نیست."; return@Button }
                            // موبایل: ۱۱ رقم با شروع ۰۹.
                            val phoneTrim = phone.value.trim()
                            val phoneOk = Regex("^09\\d{9}$").matches(phoneTrim)
                            if (!phoneOk) {
                                // Reached for anything other than exactly eleven digits starting
                                // with 09. Java regex \d matches only ASCII digits by default, so
                                // digits typed on a Persian keyboard fail, as does
                                // "+989121234567", while "09121234567" passes.
                                error.value = "شماره موبایل باید با ۰۹ شروع شود (نمونه: 09121234567)"
                                // Returning from the lambda label ends this click without calling
                                // onStart, and the error stays visible until the next edit.
                                return@Button
                            }
                            onStart(TrialProfile(
                                domain    = "https://$d",
                                firstName = firstName.value.trim(),
                                lastName  = lastName.value.trim(),
                                email     = email.value.trim(),
                                phone     = phoneTrim,
                            ))
                        },
                        modifier = Modifier.fillMaxWidth().height(54.dp),
                        shape    = RoundedCornerShape(16.dp),
                        colors   = ButtonDefaults.buttonColors(containerColor = Accent),
                    ) {
                        Text("✅  ثبت اطلاعات و شروع تست اپ", color = Color.White,
                            fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(10.dp))
                    // This button uses no field state and runs no check; it calls onShowIntro
                    // directly, so the intro can be viewed with an empty or invalid form.
                    OutlinedButton(
                        onClick = onShowIntro,
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        shape    = RoundedCornerShape(16.dp),
                        border   = BorderStroke(1.dp, Color(0x40FFFFFF)),
                    ) {
                        Text("📖  مشاهده آماده تجمعی (قبل از ثبت اطلاعات — فقط برای مشاهده)",
                            color = Gold, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center)
                    }
                }
            }

            // A strip below the card shows three feature chips; the first repeats trialMinutes
            // with the same value as the subtitle.
            Spacer(Modifier.height(18.dp))

            // ویژگی‌های نسخهٔ نمایشی
            Row(
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0x0DFFFFFF))
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Text("⏱ $trialMinutes دقیقه", color = Gold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text("🧩 تمام امکانات", color = Accent2, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text("🎨 از افزونه وردپرس شما", color = InkSoft, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }

            // The purchase line is a plain Text with no click handler, so its address is shown
            // only and cannot be tapped to open.
            Spacer(Modifier.height(10.dp))
            // لینک خرید نسخه کامل
            Text(
                text = "خرید نسخه کامل با ۵۰٪ تخفیف: https://shop.example/web2app",
                color = InkSoft, fontSize = 11.sp, textAlign = TextAlign.Center,
            )
        }
    } // TrialFontScope
    }
}
