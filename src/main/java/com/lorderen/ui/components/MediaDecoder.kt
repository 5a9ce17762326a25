/*
 * Draws remote media for config-driven screens. A position string picks the alignment for both
 * branches, and the type string decides whether a VideoView embedded through AndroidView or a Coil
 * AsyncImage does the drawing. A fit string maps to a ContentScale, which only the image branch
 * uses.
 */
package com.lorderen.ui.components

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import coil.decode.GifDecoder
import coil.request.ImageRequest

/**
 * The alignment for a position string of the configs, in any case; anything else is Center.
 */
fun mediaPositionAlignment(position: String): Alignment = when (position.trim().lowercase()) {
    "top", "top_center" -> Alignment.TopCenter
    "bottom", "bottom_center" -> Alignment.BottomCenter
    "top_left", "top_start" -> Alignment.TopStart
    "top_right", "top_end" -> Alignment.TopEnd
    "bottom_left", "bottom_start" -> Alignment.BottomStart
    "bottom_right", "bottom_end" -> Alignment.BottomEnd
    "left", "start", "center_left", "center_start" -> Alignment.CenterStart
    "right", "end", "center_right", "center_end" -> Alignment.CenterEnd
    else -> Alignment.Center
}

/**
 * Only contain, fill and none are recognised after trim and lowercase; everything else crops, the
 * default "cover" included.
 */
private fun contentScaleFor(fit: String): ContentScale = when (fit.trim().lowercase()) {
    "contain" -> ContentScale.Fit
    "fill" -> ContentScale.FillBounds
    "none" -> ContentScale.None
    else -> ContentScale.Crop
}

/**
 * A remote image or GIF (through Coil, with a fit) or video (Android's VideoView, looping, silent
 * unless videoSound), filling the given modifier's bounds at a position.
 */
@Composable
fun MediaDecoder(
    url: String,
    type: String,
    fit: String = "cover",
    position: String = "center",
    videoSound: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // A blank url draws nothing, not even the Box.
    if (url.isBlank()) return
    val alignment = mediaPositionAlignment(position)
    if (type.lowercase() == "video") {
        Box(modifier.fillMaxSize(), contentAlignment = alignment) {
            // The url is applied only in factory, which runs once when the view is created; there
            // is no update block.
            AndroidView(factory = { ctx ->
                VideoView(ctx).apply {
                    // The listener is attached before setVideoURI so it is in place when
                    // preparation finishes; start() here is the VideoView's own, not the player's.
                    setOnPreparedListener { player ->
                        player.isLooping = true
                        if (!videoSound) player.setVolume(0f, 0f)
                        start()
                    }
                    setVideoURI(Uri.parse(url))
                }
            })
        }
    } else {
        val context = LocalContext.current
        // Keyed on url and type, so the request is rebuilt only when either changes; it gets the
        // GIF decoder when type is "gif" in any case.
        val request = remember(url, type) {
            ImageRequest.Builder(context).data(url)
                .apply { if (type.lowercase() == "gif") decoderFactory(GifDecoder.Factory()) }
                .build()
        }
        AsyncImage(
            model = request,
            contentDescription = null,
            modifier = modifier.fillMaxSize(),
            alignment = alignment,
            contentScale = contentScaleFor(fit),
        )
    }
}
