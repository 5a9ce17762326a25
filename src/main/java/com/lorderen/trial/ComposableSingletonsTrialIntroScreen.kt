/*
 * Provides fixed composable pieces for the intro screen: a round gradient badge holding one glyph,
 * two cyan button contents and a centred footer line. Each lambda is created once with the object
 * and reads no state, so recomposition redraws identical content. Colours come from the
 * package-level TPurple, TCyan and TMut values, so changing those recolours these pieces too.
 */
@file:Suppress("ObjectLiteralToLambda", "UnusedReceiverParameter")

package com.lorderen.trial

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Static badge, button contents and footer used by the trial intro screen.
internal object ComposableSingletonsTrialIntroScreenKt {
    /**
     * Modifier order matters here. The shadow comes before the clip, so the glow can spread
     * outside the 78 dp circle. The background comes after the clip, so the purple-to-cyan
     * gradient fills only the circle.
     */
    val hourglassBadge: @Composable @JvmSuppressWildcards (() -> Unit) = {
        Box(modifier = Modifier.size(78.dp).shadow(elevation = 26.dp, shape = CircleShape, ambientColor = TPurple, spotColor = TPurple).clip(CircleShape).background(Brush.linearGradient(listOf(TPurple, TCyan))), contentAlignment = Alignment.Center) {
            // The Box's contentAlignment centres this 36 sp glyph in the badge.
            Text("\u231B", fontSize = 36.sp)
        }
    }

    val portfolioButtonText: @Composable @JvmSuppressWildcards (RowScope.() -> Unit) = {
        Text("📱 صفحه توضیحات و نمونه کارها", color = TCyan, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
    }

    val backToTestButtonText: @Composable @JvmSuppressWildcards (RowScope.() -> Unit) = {
        Text("🔁  بازگشت به صفحه تست و درج دامنه", color = TCyan, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * The three items are one string separated by runs of spaces, so they wrap as ordinary centred
     * text rather than as separate items.
     */
    val guaranteesFooter: @Composable @JvmSuppressWildcards (() -> Unit) = {
        Text("⚡ تحویل فوری    🔒 پرداخت امن    🛡️ ضمانت بازگشت وجه", color = TMut, fontSize = 11.sp, textAlign = TextAlign.Center)
    }
}
