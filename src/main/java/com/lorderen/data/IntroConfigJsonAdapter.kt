/*
 * Reads and writes IntroConfig as a JSON object through Moshi. fromJson decodes each recognised
 * key with a boolean, int or list adapter and clears a matching bit in mask0. If all six keys
 * appear it calls the primary constructor; otherwise it passes the mask to the synthetic defaults
 * constructor, looked up reflectively on first need and cached. toJson emits all six keys, with
 * banners as a nested array.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IntroConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IntroConfig>() {
    /**
     * Index order must match the when branches and bit values in fromJson: enabled is bit 1,
     * banners bit 32.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "fullscreen",
        "padding_enabled", "padding_px", "corner_radius_px", "banners")

    /**
     * Shared by enabled, fullscreen and padding_enabled; intAdapter likewise serves both pixel
     * fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "enabled")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "paddingPx")

    /**
     * The parameterized type is built at runtime so Moshi returns an adapter for
     * List<BannerConfig>, each element going through whatever adapter Moshi holds for
     * BannerConfig.
     */
    private val listOfBannerConfigAdapter: JsonAdapter<List<BannerConfig>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, BannerConfig::class.java),
        emptySet(), "banners")

    /**
     * Cached defaults constructor; volatile so a value stored by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<IntroConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(IntroConfig)"

    override fun fromJson(reader: JsonReader): IntroConfig {
        // Starts with all bits set; each key read clears its bit, so the final mask marks which
        // parameters still need defaults.
        var mask0 = -1
        var enabled: Boolean? = false
        var fullscreen: Boolean? = false
        var paddingEnabled: Boolean? = false
        // Int and Boolean slots start non-null because newInstance cannot pass null to a primitive
        // parameter; banners may stay null since its parameter is an object.
        var paddingPx: Int? = 0
        var cornerRadiusPx: Int? = 0
        var banners: List<BannerConfig>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
                            "enabled", reader)

                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    fullscreen = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fullscreen",
                            "fullscreen", reader)

                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    paddingEnabled = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("paddingEnabled", "padding_enabled", reader)

                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    paddingPx = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paddingPx",
                            "padding_px", reader)

                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    cornerRadiusPx = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("cornerRadiusPx", "corner_radius_px", reader)

                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    // A JSON null array throws instead of yielding the empty default list.
                    banners = listOfBannerConfigAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("banners", "banners", reader)

                    mask0 = mask0 and (32.inv())
                }
            }
        }
        reader.endObject()
        // Example: {"enabled":true,"banners":[]} gives -1 and not 1 and not 32 = -34, so
        // fullscreen and padding_enabled default to false and both pixel values to 20; only -64,
        // all six bits cleared, takes this direct path.
        if (mask0 == -64) {
            // All parameters with defaults are present.
            return IntroConfig(
                    enabled = enabled!!,
                    fullscreen = fullscreen!!,
                    paddingEnabled = paddingEnabled!!,
                    paddingPx = paddingPx!!,
                    cornerRadiusPx = cornerRadiusPx!!,
                    banners = banners!!
            )
        }
        // Reflectively invoke the synthetic defaults constructor.
        @Suppress("UNCHECKED_CAST") var localConstructor = this.constructorRef
        if (localConstructor == null) {
            // Uses the raw List class because constructor signatures are erased at runtime; the
            // trailing int and marker are the mask and the defaults marker.
            localConstructor =
                    IntroConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        return localConstructor.newInstance(
            enabled,
            fullscreen,
            paddingEnabled,
            paddingPx,
            cornerRadiusPx,
            banners,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    /**
     * Null input throws; call nullSafe() on the adapter to write nullable IntroConfig values.
     */
    override fun toJson(writer: JsonWriter, value_: IntroConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.name("fullscreen")
        booleanAdapter.toJson(writer, value_.fullscreen)
        writer.name("padding_enabled")
        booleanAdapter.toJson(writer, value_.paddingEnabled)
        writer.name("padding_px")
        intAdapter.toJson(writer, value_.paddingPx)
        writer.name("corner_radius_px")
        intAdapter.toJson(writer, value_.cornerRadiusPx)
        writer.name("banners")
        listOfBannerConfigAdapter.toJson(writer, value_.banners)
        writer.endObject()
    }
}
