/*
 * Holds a dialog's on/off flag and text styling (size, color, alignment, padding), mapped to
 * snake_case JSON keys, with defaults for any omitted key.
 */
package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DialogConfig(
    @Json(name = "enabled") val enabled: Boolean = true,
    @Json(name = "text") val text: String = "",
    @Json(name = "text_size") val textSize: Int = 15,
    @Json(name = "text_color") val textColor: String = "#1D1D1F",
    @Json(name = "alignment") val alignment: String = "center",
    @Json(name = "padding") val padding: Int = 16,
)
