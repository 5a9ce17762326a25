/*
 * Reads and writes DeepLinkingConfig as a JSON object, following the same pattern as the
 * CustomCodeConfig adapter: unknown keys are skipped, absent keys take the class defaults, and
 * explicit nulls are rejected.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [DeepLinkingConfig]. Fields missing from the input fall back to the
 * class defaults.
 */
class DeepLinkingConfigJsonAdapter(moshi: Moshi) : JsonAdapter<DeepLinkingConfig>() {
    /**
     * Index 0 and index 1 here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "social_media_redirect",
        "custom_external_domains"
    )
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "socialMediaRedirect")
    /**
     * The list adapter is requested with a parameterized List<String> type, so Moshi converts each
     * element as a String.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "customExternalDomains"
        )

    override fun toString(): String = "GeneratedJsonAdapter(DeepLinkingConfig)"

    override fun fromJson(reader: JsonReader): DeepLinkingConfig {
        var socialMediaRedirect: Boolean? = null
        var customExternalDomains: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Names outside options return -1 and are skipped together with their values.
            when (reader.selectName(options)) {
                0 -> socialMediaRedirect = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("socialMediaRedirect", "social_media_redirect", reader)
                // A present list replaces the default entirely, so {"custom_external_domains": []}
                // yields an empty list rather than the seven built-in domains.
                1 -> customExternalDomains = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("customExternalDomains", "custom_external_domains", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Defaults come from a freshly constructed instance, so they stay defined in one place.
        val defaults = DeepLinkingConfig()
        return DeepLinkingConfig(
            socialMediaRedirect = socialMediaRedirect ?: defaults.socialMediaRedirect,
            customExternalDomains = customExternalDomains ?: defaults.customExternalDomains
        )
    }

    /**
     * Both keys are always written, and a null value throws unless the adapter is wrapped with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: DeepLinkingConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("social_media_redirect")
        booleanAdapter.toJson(writer, value_.socialMediaRedirect)
        writer.name("custom_external_domains")
        listOfStringAdapter.toJson(writer, value_.customExternalDomains)
        writer.endObject()
    }
}
