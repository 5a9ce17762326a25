package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Tanıtım sayfası konfigürasyonu.
 */
@JsonClass(generateAdapter = true)
data class IntroConfig(
    @Json(name = "enabled")             val enabled: Boolean = false,
    @Json(name = "fullscreen")          val fullscreen: Boolean = false,
    @Json(name = "padding_enabled")     val paddingEnabled: Boolean = false,
    @Json(name = "padding_px")          val paddingPx: Int = 20,
    @Json(name = "corner_radius_px")    val cornerRadiusPx: Int = 20,
    @Json(name = "banners")             val banners: List<BannerConfig> = emptyList(),
)
