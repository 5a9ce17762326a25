/*
 * Holds seven boolean switches, each mapped to a snake_case JSON key and defaulting to true, so a
 * key missing from the input leaves that switch on.
 */
package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PermissionsConfig(
    @Json(name = "camera_enabled")
    val cameraEnabled: Boolean = true,

    @Json(name = "microphone_enabled")
    val microphoneEnabled: Boolean = true,

    @Json(name = "location_enabled")
    val locationEnabled: Boolean = true,

    @Json(name = "storage_enabled")
    val storageEnabled: Boolean = true,

    @Json(name = "notifications_enabled")
    val notificationsEnabled: Boolean = true,

    @Json(name = "contacts_enabled")
    val contactsEnabled: Boolean = true,

    @Json(name = "phone_enabled")
    val phoneEnabled: Boolean = true
)
