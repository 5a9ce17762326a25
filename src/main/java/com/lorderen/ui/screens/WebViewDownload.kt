/*
 * Polls DownloadManager every 500 ms for one download id and copies its progress into Compose
 * state until the download succeeds, fails or disappears. Being a suspend function, it runs inside
 * the caller's coroutine. Each pass opens a new cursor, reads bytes and status, and closes the
 * cursor before the next delay. On success it shows 100 percent for 1.2 seconds, then clears
 * isDownloading and shows a long toast naming fileName.
 */
package com.lorderen.ui.screens

import android.app.DownloadManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun downloadProgress(
    downloadId: Long,
    downloadManager: DownloadManager,
    context: Context,
    fileName: String,
    downloadProgressPercentage: MutableState<Int>,
    isDownloading: MutableState<Boolean>
) {
    delay(500) // Wait before the first poll
    // The loop ends only through a break: on a successful or failed status, or when the row is
    // gone.
    while (true) {
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = downloadManager.query(query)
        
        if (cursor != null && cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, which
            // ends the coroutine.
            val bytesDownloadedIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val bytesTotalIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            val statusIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
            
            val downloadedBytes = cursor.getLong(bytesDownloadedIndex)
            val totalBytes = cursor.getLong(bytesTotalIndex)
            val status = cursor.getInt(statusIndex)
            
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    downloadProgressPercentage.value = 100
                    // The cursor is closed here because the break skips the shared close after the
                    // when.
                    cursor.close()
                    delay(1200) // Keep 100% visible for 1.2 sec
                    isDownloading.value = false
                    Toast.makeText(context, "دانلود $fileName با موفقیت کامل شد!", Toast.LENGTH_LONG).show()
                    break
                }
                DownloadManager.STATUS_FAILED -> {
                    isDownloading.value = false
                    Toast.makeText(context, "خطا در دانلود فایل!", Toast.LENGTH_SHORT).show()
                    cursor.close()
                    break
                }
                else -> {
                    // Pending, running and paused downloads land here. For example, 2,500,000 of
                    // 10,000,000 bytes gives 25. Multiplying before dividing keeps whole-percent
                    // precision in Long.
                    val percent = if (totalBytes > 0) {
                        (downloadedBytes * 100L / totalBytes).toInt()
                    } else {
                        -1 // indeterminate if total size unknown
                    }
                    // A value of -1 is stored as is when the total size is unknown.
                    downloadProgressPercentage.value = percent
                }
            }
            cursor.close()
        } else {
            // Download entry no longer found: stop tracking
            cursor?.close()
            // A removed or cancelled download ends tracking quietly, with no toast.
            isDownloading.value = false
            break
        }
        delay(500) // Poll every 500ms
    }
}
