/*
 * Builds the two confirmation dialogs from one private Material 3 AlertDialog. Each public
 * function supplies a fixed title and two label-and-action pairs. The body text's content, colour,
 * size, padding and alignment all come from the DialogConfig passed in.
 */
package com.lorderen.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorderen.data.DialogConfig

/** Shown while a VPN is on: retry checks again, dismiss goes on. */
@Composable
fun VpnBlockerDialog(config: DialogConfig, onRetry: () -> Unit, onDismiss: () -> Unit) =
    ConfigTextDialog(config, "فیلترشکن روشن است", "تلاش مجدد" to onRetry, "ادامه" to onDismiss)

/** Asks before the app closes: confirm exits, dismiss stays. */
@Composable
fun ConfirmExitDialog(config: DialogConfig, onConfirm: () -> Unit, onDismiss: () -> Unit) =
    ConfigTextDialog(config, "خروج از برنامه", "خروج" to onConfirm, "ماندن" to onDismiss)

/** A dialog with config.text; dismissing it, or tapping outside, runs the dismiss action. */
@Composable
private fun ConfigTextDialog(
    config: DialogConfig,
    title: String,
    confirm: Pair<String, () -> Unit>,
    dismiss: Pair<String, () -> Unit>,
) {
    // onDismissRequest runs the same action as the dismiss button, so a back press or a tap
    // outside acts like the second button, never like confirm.
    AlertDialog(
        onDismissRequest = dismiss.second,
        confirmButton = { TextButton(onClick = confirm.second) { Text(confirm.first) } },
        dismissButton = { TextButton(onClick = dismiss.second) { Text(dismiss.first) } },
        title = { Text(title) },
        text = { DialogText(config) },
    )
}

@Composable
private fun DialogText(config: DialogConfig) {
    // Alignment ignores case, so "RIGHT" maps to Right, and any other value, blank included,
    // centres the text. A blank or malformed textColor gives the dark grey fallback.
    Text(
        text = config.text,
        modifier = Modifier.fillMaxWidth().padding(config.padding.dp),
        color = rememberColor(config.textColor, Color(0xFF1D1D1F)),
        fontSize = config.textSize.sp,
        textAlign = when (config.alignment.lowercase()) {
            "left" -> TextAlign.Left
            "right" -> TextAlign.Right
            else -> TextAlign.Center
        },
    )
}
