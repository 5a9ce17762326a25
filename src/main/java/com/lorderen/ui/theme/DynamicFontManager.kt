/*
 * Supplies a Compose FontFamily built from a TTF fetched by URL, using yekanFontFamily for a blank
 * URL, during loading and after any failure. The composable starts from the object-wide cache,
 * then a LaunchedEffect keyed on the URL either reuses that cache or, on the IO dispatcher,
 * downloads the file into filesDir, builds a family and assigns it to Compose state. The two cache
 * fields are shared by every caller and written from the IO thread.
 */
package com.lorderen.ui.theme

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.URL

object DynamicFontManager {
    private const val TAG = "DynamicFontManager"
    
    // Caching to prevent redundant downloads on recompositions
    private var cachedFontFamily: FontFamily? = null
    /**
     * Paired with cachedFontFamily: a cache hit needs both to match, and the two are set together
     * only after a font file loads.
     */
    private var lastUsedUrl: String? = null

    @Composable
    fun rememberCustomFontFamily(context: Context, url: String): FontFamily {
        // This value shows before the effect runs; remember keeps it across recompositions, so
        // later cache writes reach the screen only through the effect's assignments.
        var customFontFamily by remember { mutableStateOf(cachedFontFamily ?: yekanFontFamily) }

        // Keyed on url alone, so a new URL cancels a running download and starts over.
        LaunchedEffect(url) {
            if (url.isBlank()) {
                customFontFamily = yekanFontFamily
                return@LaunchedEffect
            }

            // Return cached font family if the URL has not changed
            val currentCached = cachedFontFamily
            if (url == lastUsedUrl && currentCached != null) {
                customFontFamily = currentCached
                return@LaunchedEffect
            }

            val downloadedFont = withContext(Dispatchers.IO) {
                try {
                    val cacheDir = context.filesDir
                    // String.hashCode keeps one URL on the same file name across launches, so a
                    // finished download is reused after a restart; two URLs with equal hashes
                    // would share a file.
                    val urlHash = url.hashCode().toString()
                    val fontFile = File(cacheDir, "font_$urlHash.ttf")

                    // If not downloaded yet or the cached file is empty, download it
                    if (!fontFile.exists() || fontFile.length() == 0L) {
                        // Every font_*.ttf in filesDir is deleted before a download, so at most
                        // one downloaded font stays on disk.
                        Log.d(TAG, "Downloading font from: $url")
                        
                        // Clean up any old cached fonts to save space
                        cacheDir.listFiles()?.forEach { file ->
                            if (file.name.startsWith("font_") && file.name.endsWith(".ttf")) {
                                try {
                                    file.delete()
                                } catch (e: Exception) {
                                    Log.e(TAG, "Could not delete old font file: ${file.name}", e)
                                }
                            }
                        }

                        val connection = URL(url).openConnection()
                        // Both timeouts are 15000 ms; a timeout throws like any other I/O error
                        // and ends in the fallback font.
                        connection.connectTimeout = 15000
                        connection.readTimeout = 15000
                        try {
                            connection.getInputStream().use { input ->
                                FileOutputStream(fontFile).use { output ->
                                    input.copyTo(output)
                                }
                            }
                        } catch (e: Exception) {
                            // A download cut off partway is removed, so no later launch loads it.
                            fontFile.delete()
                            // Rethrown so the outer catch logs it and returns null.
                            throw e
                        }
                        Log.d(TAG, "Font downloaded successfully")
                    }

                    // Load custom TTF font from file
                    if (fontFile.exists() && fontFile.length() > 0L) {
                        val fontFamily = FontFamily(
                            Font(file = fontFile, weight = FontWeight.Normal),
                            Font(file = fontFile, weight = FontWeight.Bold)
                        )
                        // Set only once a non-empty file has produced a family, so failures are
                        // never cached and the same URL is tried again on a later launch.
                        lastUsedUrl = url
                        cachedFontFamily = fontFamily
                        fontFamily
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error downloading or loading dynamic font: ${e.message}", e)
                    null
                }
            }
            // Null from any failure or empty file becomes the bundled font; with the key
            // unchanged, the effect does not retry.
            customFontFamily = downloadedFont ?: yekanFontFamily
        }

        return customFontFamily
    }
}
