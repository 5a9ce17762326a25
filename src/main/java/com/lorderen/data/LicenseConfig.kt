package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * اطلاعات لایسنس
 */
@JsonClass(generateAdapter = true)
data class LicenseConfig(
    @Json(name = "locked") val locked: Boolean = false,
    @Json(name = "trial") val trial: Boolean = false,
    @Json(name = "permanent") val permanent: Boolean = false,

    @Json(name = "expires") val expires: String = "",
    @Json(name = "days_left") val daysLeft: Int = 0,

    @Json(name = "support") val support: String = "00000000000",
    @Json(name = "buy_url") val buyUrl: String = "https://vendor.example/buy"
)
