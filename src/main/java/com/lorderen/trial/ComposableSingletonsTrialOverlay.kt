/*
 * Supplies fixed composable contents for the overlay's exit dialog: a title, a body message and
 * three button contents. Button contents take a RowScope receiver, while the title and body take
 * none. Colours are hard-coded or taken from BgCyan, and nothing reads state.
 */
@file:Suppress("ObjectLiteralToLambda", "UnusedReceiverParameter")

package com.lorderen.trial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Static texts and button contents used by the trial overlay and its exit dialog.
internal object ComposableSingletonsTrialOverlayKt {
    val exitTestButtonText: @Composable @JvmSuppressWildcards (RowScope.() -> Unit) = {
        Text("خروج و پایان تست", color = Color(0xFFFF8FA5), fontWeight = FontWeight.Bold)
    }

    /**
     * Unlike the other texts, no size or weight is set, so it uses the surrounding text style.
     */
    val continueTestButtonText: @Composable @JvmSuppressWildcards (RowScope.() -> Unit) = {
        Text("ادامه تست", color = BgCyan)
    }

    val exitTestTitle: @Composable @JvmSuppressWildcards (() -> Unit) = {
        Text("پایان تست؟", color = Color.White, fontWeight = FontWeight.Bold)
    }

    val exitTestText: @Composable @JvmSuppressWildcards (() -> Unit) = {
        Text("با خروج، زمان باقی\u200Cمانده این تست حذف می\u200Cشود و به صفحه درج دامنه برمی\u200Cگردید.", color = Color(0xFFD7DBF5))
    }

    /**
     * The alpha byte 0x99 is 153 of 255, about 60% opacity, so this white text is dimmer than the
     * other buttons.
     */
    val laterButtonText: @Composable @JvmSuppressWildcards (RowScope.() -> Unit) = {
        Text("بعداً", color = Color(0x99FFFFFF), fontSize = 13.sp)
    }
}
