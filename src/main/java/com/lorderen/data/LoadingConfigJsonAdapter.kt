/*
 * Converts LoadingConfig objects to and from JSON objects with snake_case keys, using one shared
 * Moshi adapter for each of the string, int and boolean value types. fromJson reads the object
 * once and matches each key against a fixed option list whose index picks the property, clearing
 * one bit of a mask for each property it reads. When the object closes, a mask with all fourteen
 * bits cleared builds LoadingConfig directly. Any other mask goes through a reflected defaults
 * constructor cached in constructorRef, and toJson writes all fourteen keys in option-list order.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoadingConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoadingConfig>() {

    /**
     * Index order here is what fromJson relies on: selectName returns a key's position, so
     * position 0 (icon_raw_url) maps to mask bit 0x1 and position 13 (overlay_alpha) to bit
     * 0x2000. Inserting or reordering a name shifts every case after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "icon_raw_url", "icon_effect", "icon_position",
        "text", "text_size", "text_color", "text_margin_top", "text_position", "text_effect",
        "show_on_page_load", "show_in_splash",
        "overlay_enabled", "overlay_color", "overlay_alpha"
    )

    /**
     * Each adapter serves every property of its type, so stringAdapter also reads text, colors,
     * positions and effects; the last argument is only a label for the lookup, not a JSON key.
     */
    private val stringAdapter: JsonAdapter<String>   = moshi.adapter(String::class.java,  emptySet(), "iconRawUrl")
    private val intAdapter: JsonAdapter<Int>         = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "textSize")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "showOnPageLoad")

    @Volatile private var constructorRef: Constructor<LoadingConfig>? = null

    /**
     * Primitives start at 0 or false and strings at null; these placeholders matter only when
     * their key is present. A JSON null for any key throws through Util.unexpectedNull, naming the
     * property and the key, so no property is ever read as null.
     */
    override fun fromJson(reader: JsonReader): LoadingConfig {
        var iconRawUrl: String? = null
        var iconEffect: String? = null
        var iconPosition: String? = null
        var text: String? = null
        var textSize: Int = 0
        var textColor: String? = null
        var textMarginTop: Int = 0
        var textPosition: String? = null
        var textEffect: String? = null
        var showOnPageLoad: Boolean = false
        var showInSplash: Boolean = false
        var overlayEnabled: Boolean = false
        var overlayColor: String? = null
        var overlayAlpha: Int = 0
        // Each cleared bit marks a property that was present in the JSON.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their value. A repeated key is
            // read again, overwrites the earlier value and clears the same bit again.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> {
                    iconRawUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("iconRawUrl", "icon_raw_url", reader)
                    // Combining with `and` and the inverted bit means the mask only ever loses
                    // bits, so the order of keys in the input does not matter.
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    iconEffect = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("iconEffect", "icon_effect", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    iconPosition = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("iconPosition", "icon_position", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    text = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("text", "text", reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    textSize = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("textSize", "text_size", reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    textColor = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("textColor", "text_color", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    textMarginTop = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("textMarginTop", "text_margin_top", reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    textPosition = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("textPosition", "text_position", reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    textEffect = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("textEffect", "text_effect", reader)
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    showOnPageLoad = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("showOnPageLoad", "show_on_page_load", reader)
                    mask = mask and 0x200.inv()
                }
                10 -> {
                    showInSplash = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("showInSplash", "show_in_splash", reader)
                    mask = mask and 0x400.inv()
                }
                11 -> {
                    overlayEnabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("overlayEnabled", "overlay_enabled", reader)
                    mask = mask and 0x800.inv()
                }
                12 -> {
                    overlayColor = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("overlayColor", "overlay_color", reader)
                    mask = mask and 0x1000.inv()
                }
                13 -> {
                    overlayAlpha = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("overlayAlpha", "overlay_alpha", reader)
                    mask = mask and 0x2000.inv()
                }
            }
        }
        reader.endObject()

        // -16384 is -1 with its low 14 bits cleared, which is true only when all fourteen keys
        // were read; every string was then set to a non-null value, so the `as String` casts hold.
        // Example: a payload missing only text_color leaves bit 0x20 set, so the mask is -16352
        // and control takes the defaults path.
        if (mask == -16384) {
            return LoadingConfig(
                iconRawUrl = iconRawUrl as String,
                iconEffect = iconEffect as String,
                iconPosition = iconPosition as String,
                text = text as String,
                textSize = textSize,
                textColor = textColor as String,
                textMarginTop = textMarginTop,
                textPosition = textPosition as String,
                textEffect = textEffect as String,
                showOnPageLoad = showOnPageLoad,
                showInSplash = showInSplash,
                overlayEnabled = overlayEnabled,
                overlayColor = overlayColor as String,
                overlayAlpha = overlayAlpha,
            )
        }

        // Some properties are missing: use the defaults constructor with the mask.
        val localConstructor = this.constructorRef
            ?: LoadingConfig::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Kotlin's defaults constructor takes the fourteen values, the int mask and a marker
        // argument, passed as null here. Each set bit makes it use that property's default instead
        // of the placeholder passed in.
        return localConstructor.newInstance(
            iconRawUrl, iconEffect, iconPosition, text, textSize, textColor, textMarginTop,
            textPosition, textEffect, showOnPageLoad, showInSplash, overlayEnabled,
            overlayColor, overlayAlpha, mask, null
        )
    }

    /**
     * A null value throws NullPointerException, so callers wrap this adapter with nullSafe() to
     * write null. Every property is written, defaults included, under the names fromJson reads, so
     * the output reads back with all bits cleared.
     */
    override fun toJson(writer: JsonWriter, value_: LoadingConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("icon_raw_url"); stringAdapter.toJson(writer, value_.iconRawUrl)
        writer.name("icon_effect"); stringAdapter.toJson(writer, value_.iconEffect)
        writer.name("icon_position"); stringAdapter.toJson(writer, value_.iconPosition)
        writer.name("text"); stringAdapter.toJson(writer, value_.text)
        writer.name("text_size"); intAdapter.toJson(writer, value_.textSize)
        writer.name("text_color"); stringAdapter.toJson(writer, value_.textColor)
        writer.name("text_margin_top"); intAdapter.toJson(writer, value_.textMarginTop)
        writer.name("text_position"); stringAdapter.toJson(writer, value_.textPosition)
        writer.name("text_effect"); stringAdapter.toJson(writer, value_.textEffect)
        writer.name("show_on_page_load"); booleanAdapter.toJson(writer, value_.showOnPageLoad)
        writer.name("show_in_splash"); booleanAdapter.toJson(writer, value_.showInSplash)
        writer.name("overlay_enabled"); booleanAdapter.toJson(writer, value_.overlayEnabled)
        writer.name("overlay_color"); stringAdapter.toJson(writer, value_.overlayColor)
        writer.name("overlay_alpha"); intAdapter.toJson(writer, value_.overlayAlpha)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(LoadingConfig)"
}
