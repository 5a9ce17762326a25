/*
 * Converts CustomCodeConfig to and from a JSON object with snake_case keys. Reading stores each
 * recognized key in a nullable local, skips unknown keys, and then fills anything still unset from
 * a default-constructed instance. Writing always emits all nine keys in a fixed order. One Boolean
 * adapter and one String adapter, both obtained from Moshi at construction, serve every field in
 * both directions.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [CustomCodeConfig]. Fields missing from the input fall back to the
 * class defaults.
 */
class CustomCodeConfigJsonAdapter(moshi: Moshi) : JsonAdapter<CustomCodeConfig>() {
    /**
     * selectName returns an index into this list, and the when branches in fromJson match those
     * indexes 0 to 8, so reordering these names would route values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "hide_header",
        "header_selectors",
        "hide_footer",
        "footer_selectors",
        "hide_menu",
        "menu_selectors",
        "custom_hide_selectors",
        "custom_css",
        "custom_js"
    )
    /**
     * This single adapter serves all three flags, although it is looked up under the hideHeader
     * name.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "hideHeader")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "headerSelectors")

    override fun toString(): String = "GeneratedJsonAdapter(CustomCodeConfig)"

    /**
     * Example: {"hide_menu": true, "extra": 1} yields hideMenu = true, skips "extra", and leaves
     * every other field at its default. If a key repeats, the later value wins because the local
     * is simply overwritten.
     */
    override fun fromJson(reader: JsonReader): CustomCodeConfig {
        // A null local means only that the key was not seen, because an explicit JSON null for a
        // known key throws before it can be stored.
        var hideHeader: Boolean? = null
        var headerSelectors: String? = null
        var hideFooter: Boolean? = null
        var footerSelectors: String? = null
        var hideMenu: Boolean? = null
        var menuSelectors: String? = null
        var customHideSelectors: String? = null
        var customCss: String? = null
        var customJs: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // For a name not in options, selectName returns -1 without consuming it, which is why
            // that branch calls skipName before skipValue.
            when (reader.selectName(options)) {
                // The adapter returns null only for a JSON null; Util.unexpectedNull then builds
                // an exception naming the property, the JSON key and the reader path.
                0 -> hideHeader = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hideHeader", "hide_header", reader)
                1 -> headerSelectors = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("headerSelectors", "header_selectors", reader)
                2 -> hideFooter = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hideFooter", "hide_footer", reader)
                3 -> footerSelectors = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("footerSelectors", "footer_selectors", reader)
                4 -> hideMenu = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hideMenu", "hide_menu", reader)
                5 -> menuSelectors = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("menuSelectors", "menu_selectors", reader)
                6 -> customHideSelectors = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("customHideSelectors", "custom_hide_selectors", reader)
                7 -> customCss = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("customCss", "custom_css", reader)
                8 -> customJs = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("customJs", "custom_js", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject must follow the loop so that the reader is positioned after this object for
        // any enclosing parser.
        reader.endObject()

        // A default instance is built on every call just to read its values, so the defaults are
        // defined only in the data class.
        val defaults = CustomCodeConfig()
        return CustomCodeConfig(
            hideHeader = hideHeader ?: defaults.hideHeader,
            headerSelectors = headerSelectors ?: defaults.headerSelectors,
            hideFooter = hideFooter ?: defaults.hideFooter,
            footerSelectors = footerSelectors ?: defaults.footerSelectors,
            hideMenu = hideMenu ?: defaults.hideMenu,
            menuSelectors = menuSelectors ?: defaults.menuSelectors,
            customHideSelectors = customHideSelectors ?: defaults.customHideSelectors,
            customCss = customCss ?: defaults.customCss,
            customJs = customJs ?: defaults.customJs
        )
    }

    /**
     * Every field is written, even when it equals its default, so passing this output back through
     * fromJson gives an equal object.
     */
    override fun toJson(writer: JsonWriter, value_: CustomCodeConfig?) {
        // A null value is rejected here; callers that need to write a nullable value wrap this
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hide_header")
        booleanAdapter.toJson(writer, value_.hideHeader)
        writer.name("header_selectors")
        stringAdapter.toJson(writer, value_.headerSelectors)
        writer.name("hide_footer")
        booleanAdapter.toJson(writer, value_.hideFooter)
        writer.name("footer_selectors")
        stringAdapter.toJson(writer, value_.footerSelectors)
        writer.name("hide_menu")
        booleanAdapter.toJson(writer, value_.hideMenu)
        writer.name("menu_selectors")
        stringAdapter.toJson(writer, value_.menuSelectors)
        writer.name("custom_hide_selectors")
        stringAdapter.toJson(writer, value_.customHideSelectors)
        writer.name("custom_css")
        stringAdapter.toJson(writer, value_.customCss)
        writer.name("custom_js")
        stringAdapter.toJson(writer, value_.customJs)
        writer.endObject()
    }
}
