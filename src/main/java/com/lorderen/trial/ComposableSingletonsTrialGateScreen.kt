/*
 * Holds fixed composable lambdas for form field labels and two button contents. Each is created
 * once, when the object is first used, and the same lambda is reused on every recomposition.
 * Labels take no receiver, while button contents take a RowScope receiver so they fit row-based
 * content slots. None of them reads state.
 */
@file:Suppress("ObjectLiteralToLambda", "UnusedReceiverParameter")

package com.lorderen.trial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Static labels and button contents used by the trial gate screen.
internal object ComposableSingletonsTrialGateScreenKt {
    /**
     * The example domain inside this text is only a hint; nothing here checks what the user types.
     */
    val domainLabel: @Composable @JvmSuppressWildcards (() -> Unit) = {
        Text("دامنه سایت (مثال: mysite.com)")
    }

    val firstNameLabel: @Composable @JvmSuppressWildcards (() -> Unit) = {
        Text("نام")
    }

    val lastNameLabel: @Composable @JvmSuppressWildcards (() -> Unit) = {
        Text("نام خانوادگی")
    }

    val emailLabel: @Composable @JvmSuppressWildcards (() -> Unit) = {
        Text("ایمیل")
    }

    val phoneLabel: @Composable @JvmSuppressWildcards (() -> Unit) = {
        Text("شماره موبایل")
    }

    /**
     * The RowScope receiver goes unused in the body, which is why the file suppresses the
     * UnusedReceiverParameter warning.
     */
    val startTestButtonText: @Composable @JvmSuppressWildcards (RowScope.() -> Unit) = {
        Text("نمایش و شروع تست  🚀", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
    }

    /**
     * The colour's 0xFF alpha byte makes it fully opaque, and the 14 sp size is smaller than the
     * 16 sp start button.
     */
    val introAndBuyButtonText: @Composable @JvmSuppressWildcards (RowScope.() -> Unit) = {
        Text("\uD83D\uDED2 مشاهده صفحه معرفی و خرید اپ", color = Color(0xFFFFC75A), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
