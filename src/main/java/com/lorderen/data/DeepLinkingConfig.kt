/*
 * Holds two link-handling settings, a redirect flag and a list of domain names, each defaulted so
 * that a missing JSON key keeps the built-in value.
 */
package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeepLinkingConfig(
    @Json(name = "social_media_redirect") val socialMediaRedirect: Boolean = true,
    @Json(name = "custom_external_domains") val customExternalDomains: List<String> = listOf(
        "t.me", "telegram.org", "telegram.me", "instagram.com", "youtube.com", "wa.me", "whatsapp.com"
    )
)
