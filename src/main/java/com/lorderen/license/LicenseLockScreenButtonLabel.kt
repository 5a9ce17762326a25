/*
 * Draws the lock screen button's label as a single medium-weight 13.5sp text; as a RowScope
 * extension it can only be called from Row-scoped content, such as a Button's content lambda.
 */
package com.lorderen.license

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.LicenseLockScreenButtonLabel() {
    Text(
        text = "🌐 مشاهده راهنما — portal.example",
        color = Color(0xFFD5DAF5),
        fontSize = 13.5.sp,
        fontWeight = FontWeight.Medium
    )
}
