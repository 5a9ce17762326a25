/*
 * Holds splash-screen settings read from snake_case JSON keys. Every property has a default, so a
 * JSON object that lacks any key still produces a complete config. Absent keys take their defaults
 * through the adapter's default-arguments path.
 */
package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi uses SplashConfigJsonAdapter for this class. The order of the
 * parameters must match the positional constructor calls and the reflective constructor lookup in
 * that adapter.
 */
@JsonClass(generateAdapter = true)
data class SplashConfig(
    @Json(name = "style")              val style: String = "simple",
    @Json(name = "media_url")          val mediaUrl: String = "",
    @Json(name = "fullscreen")         val fullscreen: Boolean = false,
    @Json(name = "background_color")   val backgroundColor: String = "#FFFFFF",
    @Json(name = "fit")                val fit: String = "cover",
    @Json(name = "position")           val position: String = "center",
    @Json(name = "padding_enabled")    val paddingEnabled: Boolean = false,
    @Json(name = "padding_px")         val paddingPx: Int = 20,
    @Json(name = "corner_radius_px")   val cornerRadiusPx: Int = 20,
    @Json(name = "duration_ms")        val durationMs: Int = 3000,
    @Json(name = "video_sound")        val videoSound: Boolean = false,
    @Json(name = "animation_in")       val animationIn: String = "fade_in",
    @Json(name = "animation_out")      val animationOut: String = "zoom_out",
    @Json(name = "preload_webview")    val preloadWebview: Boolean = true
)
