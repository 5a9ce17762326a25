package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Config payload for the offline screen.
 */
@JsonClass(generateAdapter = true)
data class OfflineConfig(
    @Json(name = "enabled")    val enabled: Boolean = true,
    // Default message in Persian.
    @Json(name = "text")       val text: String = "عدم اتصال به اینترنت. لطفا وضعیت شبکه خود را بررسی کنید.",
    @Json(name = "text_size")  val textSize: Int = 16,
    @Json(name = "text_color") val textColor: String = "#1D1D1F",
    @Json(name = "alignment")  val alignment: String = "center",
    @Json(name = "padding")    val padding: Int = 24,
    @Json(name = "background_image_url")
    val backgroundImageUrl: String = "",
)
