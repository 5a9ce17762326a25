/*
 * Converts DialogConfig to and from a JSON object with Moshi's streaming reader and writer.
 * fromJson matches each key against the options table, decodes it with one of three shared value
 * adapters and clears that key's bit in a mask. When all six keys were seen it calls the normal
 * constructor; otherwise it hands the mask to Kotlin's synthetic defaults constructor, found by
 * reflection once and cached. toJson writes all six keys in a fixed order.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DialogConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DialogConfig>() {
    /**
     * Key order fixes the indices selectName returns, and the when branches and mask bits in
     * fromJson depend on it, so adding or reordering a key means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "text",
        "text_size", "text_color", "alignment", "padding")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "enabled")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "text")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "textSize")

    /**
     * Filled by the first fromJson call that misses a key; volatile so a reference stored by one
     * thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<DialogConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(DialogConfig)"

    override fun fromJson(reader: JsonReader): DialogConfig {
        // Bit i stays set while the key at options index i is absent; a set bit later tells the
        // synthetic constructor to use that parameter's default.
        var mask0 = -1
        // Primitive slots start at false or 0, not null, since newInstance cannot unbox null into
        // a primitive parameter; these values are ignored while their mask bit is still set.
        var enabled: Boolean? = false
        var text: String? = null
        var textSize: Int? = 0
        var textColor: String? = null
        var alignment: String? = null
        var padding: Int? = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws rather than falling back to the default; a repeated key
                    // overwrites the earlier value and clears the same bit again.
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
                            "enabled", reader)

                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
                            reader)

                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    textSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("textSize",
                            "text_size", reader)

                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    textColor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("textColor",
                            "text_color", reader)

                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    alignment = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alignment",
                            "alignment", reader)

                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    padding = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("padding",
                            "padding", reader)

                    mask0 = mask0 and (32.inv())
                }
            }
        }
        reader.endObject()
        // -64 is -1 with its low six bits cleared, so every key appeared. Example: {"text":"Hi"}
        // leaves mask0 at -1 and not 2 = -3, so only text is kept and the other five take defaults
        // such as enabled true and padding 16; an empty object leaves -1 and gives all defaults.
        if (mask0 == -64) {
            // All parameters with defaults are present.
            return DialogConfig(
                    enabled = enabled!!,
                    text = text!!,
                    textSize = textSize!!,
                    textColor = textColor!!,
                    alignment = alignment!!,
                    padding = padding!!
            )
        }
        // Reflectively invoke the synthetic defaults constructor.
        @Suppress("UNCHECKED_CAST") var localConstructor = this.constructorRef
        if (localConstructor == null) {
            // Six property types, then the int mask and the marker class, matching the shape
            // Kotlin gives the defaults constructor.
            localConstructor =
                    DialogConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                            String::class.java, Int::class.javaPrimitiveType, String::class.java,
                            String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        return localConstructor.newInstance(
            enabled,
            text,
            textSize,
            textColor,
            alignment,
            padding,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    /**
     * Writes every property, even those equal to their defaults; a null value throws because this
     * adapter is not null-safe on its own.
     */
    override fun toJson(writer: JsonWriter, value_: DialogConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("text_size")
        intAdapter.toJson(writer, value_.textSize)
        writer.name("text_color")
        stringAdapter.toJson(writer, value_.textColor)
        writer.name("alignment")
        stringAdapter.toJson(writer, value_.alignment)
        writer.name("padding")
        intAdapter.toJson(writer, value_.padding)
        writer.endObject()
    }
}
