/*
 * Holds banner media settings read from JSON: a required media URL plus type, fit, position,
 * background colour and a video-sound flag, each defaulted when its key is absent.
 */
package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BannerConfig(
    @Json(name = "media_url")
    val mediaUrl: String,
    
    @Json(name = "media_type")
    val mediaType: String = "image",
    
    @Json(name = "fit")
    val fit: String = "cover",
    
    @Json(name = "position")
    val position: String = "center",

    @Json(name = "background_color")
    val backgroundColor: String = "",

    @Json(name = "video_sound")
    val videoSound: Boolean = false
)
