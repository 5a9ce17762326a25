/*
 * Converts OfflineConfig objects to and from JSON objects, using the keys named in its @Json
 * annotations. fromJson matches each key by its index in a fixed option list, reads the value with
 * the shared adapter for its type, and clears that key's bit in a mask. If all seven keys were
 * read, it calls the constructor directly; otherwise it passes the mask to a cached reflected
 * defaults constructor. toJson writes every property back in the same key order.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OfflineConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OfflineConfig>() {

    /**
     * Positions 0 to 6 map to mask bits 0x1 through 0x40 in fromJson, so reordering these names
     * would also require renumbering the cases and bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "enabled", "text", "text_size", "text_color",
        "alignment", "padding", "background_image_url"
    )

    /**
     * The last argument is only a label for the lookup; stringAdapter and intAdapter are shared by
     * all string and int properties.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "enabled")
    private val stringAdapter: JsonAdapter<String>   = moshi.adapter(String::class.java, emptySet(), "text")
    private val intAdapter: JsonAdapter<Int>         = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "textSize")

    @Volatile private var constructorRef: Constructor<OfflineConfig>? = null

    override fun fromJson(reader: JsonReader): OfflineConfig {
        // enabled starts false although OfflineConfig defaults it to true. When the key is absent
        // its bit stays set, so the defaults constructor supplies true and this false is never
        // used.
        var enabled: Boolean = false
        var text: String? = null
        var textSize: Int = 0
        var textColor: String? = null
        var alignment: String? = null
        var padding: Int = 0
        var backgroundImageUrl: String? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys (-1) are skipped along with their values. A duplicate key overwrites
            // the earlier value, and a JSON null throws via Util.unexpectedNull.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> {
                    enabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    text = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("text", "text", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    textSize = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("textSize", "text_size", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    textColor = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("textColor", "text_color", reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    alignment = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("alignment", "alignment", reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    padding = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("padding", "padding", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    backgroundImageUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("backgroundImageUrl", "background_image_url", reader)
                    mask = mask and 0x40.inv()
                }
            }
        }
        reader.endObject()

        // -128 is -1 with its low seven bits cleared. Example: {"enabled":false} clears only 0x1,
        // so the mask is -2, and the defaults constructor fills in the Persian default text, size
        // 16, color #1D1D1F, center alignment, padding 24 and the default background URL.
        if (mask == -128) {
            return OfflineConfig(
                enabled = enabled,
                text = text as String,
                textSize = textSize,
                textColor = textColor as String,
                alignment = alignment as String,
                padding = padding,
                backgroundImageUrl = backgroundImageUrl as String,
            )
        }

        // Some properties are missing: use the defaults constructor with the mask.
        val localConstructor = this.constructorRef
            ?: OfflineConfig::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Arguments follow the declared order: seven values, the mask, then null for the marker
        // parameter.
        return localConstructor.newInstance(
            enabled, text, textSize, textColor, alignment, padding, backgroundImageUrl, mask, null
        )
    }

    /**
     * Throws on a null value unless wrapped in nullSafe(), and writes all seven keys, defaults
     * included.
     */
    override fun toJson(writer: JsonWriter, value_: OfflineConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled");                booleanAdapter.toJson(writer, value_.enabled)
        writer.name("text");                   stringAdapter.toJson(writer, value_.text)
        writer.name("text_size");              intAdapter.toJson(writer, value_.textSize)
        writer.name("text_color");             stringAdapter.toJson(writer, value_.textColor)
        writer.name("alignment");              stringAdapter.toJson(writer, value_.alignment)
        writer.name("padding");                intAdapter.toJson(writer, value_.padding)
        writer.name("background_image_url");   stringAdapter.toJson(writer, value_.backgroundImageUrl)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(OfflineConfig)"
}
