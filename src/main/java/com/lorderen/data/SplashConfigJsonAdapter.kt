/*
 * Converts SplashConfig to and from a JSON object with Moshi. fromJson accepts keys in any order
 * through a fixed name table and records in a bitmask which of the 14 fields were seen. If all 14
 * arrived, it calls the primary constructor. Otherwise it calls Kotlin's default-arguments
 * constructor, which is looked up once by reflection and then cached, so absent fields get their
 * declared defaults. toJson always writes all 14 fields under their snake_case keys. The three
 * per-type adapters are shared by both directions.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [SplashConfig]. Missing fields fall back to the data class defaults
 * through the synthetic default-arguments constructor.
 */
class SplashConfigJsonAdapter(moshi: Moshi) : JsonAdapter<SplashConfig>() {
    /**
     * The index of each name here is the branch number in fromJson and also the mask bit it clears
     * (index i clears bit 1 shl i), so the order must stay in step with both.
     */
    private val options = JsonReader.Options.of(
        "style", "media_url", "fullscreen", "background_color", "fit", "position",
        "padding_enabled", "padding_px", "corner_radius_px", "duration_ms",
        "video_sound", "animation_in", "animation_out", "preload_webview"
    )
    /**
     * Each adapter serves every field of its Kotlin type, in both reading and writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "style")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "fullscreen")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "paddingPx")

    /**
     * Unknown keys are skipped. A repeated key overwrites the earlier value, and its bit is
     * already cleared. A JSON null for any known key throws instead of falling back to the
     * default.
     */
    override fun fromJson(reader: JsonReader): SplashConfig {
        reader.beginObject()
        var style: String? = null; var mediaUrl: String? = null
        var backgroundColor: String? = null; var fit: String? = null
        var position: String? = null; var animationIn: String? = null
        var animationOut: String? = null
        // These starting values only fill parameter slots. For any field whose mask bit stays set,
        // the default-arguments constructor ignores the slot and uses the declared default, so
        // preloadWebview still ends up true when absent.
        var fullscreen = false; var paddingEnabled = false; var videoSound = false
        var preloadWebview = false
        var paddingPx = 0; var cornerRadiusPx = 0; var durationMs = 0
        // Every bit starts set, meaning "use default"; reading a field clears its bit.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Util.unexpectedNull builds the exception with both the Kotlin property name and
                // the JSON key, so a null "style" reports both names.
                0 -> { style = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("style", "style", reader); mask = mask and 1.inv() }
                1 -> { mediaUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaUrl", "media_url", reader); mask = mask and 2.inv() }
                2 -> { fullscreen = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fullscreen", "fullscreen", reader); mask = mask and 4.inv() }
                3 -> { backgroundColor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backgroundColor", "background_color", reader); mask = mask and 8.inv() }
                4 -> { fit = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fit", "fit", reader); mask = mask and 0x10.inv() }
                5 -> { position = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader); mask = mask and 0x20.inv() }
                6 -> { paddingEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paddingEnabled", "padding_enabled", reader); mask = mask and 0x40.inv() }
                // The number parsed here is stored as paddingPx and bit 0x80 is cleared, so the
                // default of 20 is no longer used.
                7 -> { paddingPx = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paddingPx", "padding_px", reader); mask = mask and 0x80.inv() }
                8 -> { cornerRadiusPx = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cornerRadiusPx", "corner_radius_px", reader); mask = mask and 0x100.inv() }
                9 -> { durationMs = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationMs", "duration_ms", reader); mask = mask and 0x200.inv() }
                10 -> { videoSound = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoSound", "video_sound", reader); mask = mask and 0x400.inv() }
                11 -> { animationIn = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("animationIn", "animation_in", reader); mask = mask and 0x800.inv() }
                12 -> { animationOut = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("animationOut", "animation_out", reader); mask = mask and 0x1000.inv() }
                13 -> { preloadWebview = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preloadWebview", "preload_webview", reader); mask = mask and 0x2000.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        // The reader must be positioned at the end of the object before the result is built, or
        // the enclosing parse would be misaligned.
        reader.endObject()
        // All 14 fields present: call the primary constructor directly
        if (mask == -0x4000) {
            // Reached only when bits 0 to 13 are all cleared: -1 with those bits cleared is
            // -0x4000. The non-null assertions therefore cannot fail here.
            return SplashConfig(
                style!!, mediaUrl!!, fullscreen, backgroundColor!!, fit!!, position!!,
                paddingEnabled, paddingPx, cornerRadiusPx, durationMs, videoSound,
                animationIn!!, animationOut!!, preloadWebview
            )
        }
        // Worked example: JSON with only "style" and "duration_ms" leaves mask = -1 and not 0x201.
        // Bits 1 to 8 and 10 to 13 stay set, so those twelve fields take their defaults.
        return constructorRef.let {
            // The parameter list is SplashConfig's 14 parameters in declaration order, then the
            // Int mask, then the marker type. Concurrent first calls may each perform the lookup,
            // and the last one written is kept.
            it ?: SplashConfig::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
                String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { c -> constructorRef = c }
        }.newInstance(style, mediaUrl, fullscreen, backgroundColor, fit, position, paddingEnabled,
            paddingPx, cornerRadiusPx, durationMs, videoSound, animationIn, animationOut, preloadWebview, mask, null)
    }

    /**
     * Every field is written, even when it equals its default, so reading the output back always
     * takes the primary-constructor path.
     */
    override fun toJson(writer: JsonWriter, value: SplashConfig?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("style"); stringAdapter.toJson(writer, value.style)
        writer.name("media_url"); stringAdapter.toJson(writer, value.mediaUrl)
        writer.name("fullscreen"); booleanAdapter.toJson(writer, value.fullscreen)
        writer.name("background_color"); stringAdapter.toJson(writer, value.backgroundColor)
        writer.name("fit"); stringAdapter.toJson(writer, value.fit)
        writer.name("position"); stringAdapter.toJson(writer, value.position)
        writer.name("padding_enabled"); booleanAdapter.toJson(writer, value.paddingEnabled)
        writer.name("padding_px"); intAdapter.toJson(writer, value.paddingPx)
        writer.name("corner_radius_px"); intAdapter.toJson(writer, value.cornerRadiusPx)
        writer.name("duration_ms"); intAdapter.toJson(writer, value.durationMs)
        writer.name("video_sound"); booleanAdapter.toJson(writer, value.videoSound)
        writer.name("animation_in"); stringAdapter.toJson(writer, value.animationIn)
        writer.name("animation_out"); stringAdapter.toJson(writer, value.animationOut)
        writer.name("preload_webview"); booleanAdapter.toJson(writer, value.preloadWebview)
        writer.endObject()
    }

    @Volatile private var constructorRef: Constructor<SplashConfig>? = null
    override fun toString(): String = "GeneratedJsonAdapter(SplashConfig)"
}
