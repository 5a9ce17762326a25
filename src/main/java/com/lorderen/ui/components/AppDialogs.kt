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
fun VpnBlockerDialog(config: DialogConfig, onRetry: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onRetry) { Text("تلاش مجدد") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("ادامه") } },
        title = { Text("فیلترشکن روشن است") },
        text = { DialogText(config) },
    )
}

/** Asks before the app closes: confirm exits, dismiss stays. */
@Composable
fun ConfirmExitDialog(config: DialogConfig, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text("خروج") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("ماندن") } },
        title = { Text("خروج از برنامه") },
        text = { DialogText(config) },
    )
}

@Composable
private fun DialogText(config: DialogConfig) {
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
