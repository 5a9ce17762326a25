package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * اطلاعات لودینگ: آیکون، متن، موقعیت، افکت و شفافیت
 */
@JsonClass(generateAdapter = true)
data class LoadingConfig(
    @Json(name = "icon_raw_url")     val iconRawUrl: String = "",
    @Json(name = "icon_effect")      val iconEffect: String = "spin",
    @Json(name = "icon_position")    val iconPosition: String = "bottom_center",
    @Json(name = "text")             val text: String = "درحال بارگذاری...",
    @Json(name = "text_size")        val textSize: Int = 14,
    @Json(name = "text_color")       val textColor: String = "#1D1D1F",
    @Json(name = "text_margin_top")  val textMarginTop: Int = 16,
    @Json(name = "text_position")    val textPosition: String = "bottom_center",
    @Json(name = "text_effect")      val textEffect: String = "fade",
    @Json(name = "show_on_page_load")val showOnPageLoad: Boolean = true,
    @Json(name = "show_in_splash")   val showInSplash: Boolean = true,
    @Json(name = "overlay_enabled")  val overlayEnabled: Boolean = true,
    @Json(name = "overlay_color")    val overlayColor: String = "#FFFFFF",
    @Json(name = "overlay_alpha")    val overlayAlpha: Int = 92
)
