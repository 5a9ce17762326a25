/*
 * Converts BannerConfig to and from JSON objects keyed by snake_case names. Reading walks the
 * object once, matching each name against a fixed option list, and tracks in a bit mask which
 * defaulted fields were seen. It then calls the plain constructor when all of them were present,
 * or otherwise a cached reflective defaults constructor that fills the gaps. Writing always emits
 * all six keys in a fixed order.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class BannerConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BannerConfig>() {
  /**
   * The index order here drives the cases in fromJson, so 0 is media_url and 5 is video_sound.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("media_url", "media_type", "fit",
      "position", "background_color", "video_sound")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mediaUrl")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "videoSound")

  /**
   * Looked up on the first object missing a defaulted key and reused afterwards; threads that race
   * may each look it up, but they store an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<BannerConfig>? = null

  override fun toString(): String = "GeneratedJsonAdapter(BannerConfig)"

  override fun fromJson(reader: JsonReader): BannerConfig {
    var mediaUrl: String? = null
    var mediaType: String? = null
    var fit: String? = null
    var position: String? = null
    var backgroundColor: String? = null
    var videoSound: Boolean? = false
    // A set bit means "use the default": bit 1 is mediaType, bit 2 fit, bit 3 position, bit 4
    // backgroundColor and bit 5 videoSound, while bit 0 is never cleared because mediaUrl has no
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for any known key throws here rather than falling back to the default.
        0 -> mediaUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaUrl",
            "media_url", reader)
        1 -> {
          mediaType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaType",
              "media_type", reader)
          // Clears bit 1, so -1 becomes -3, marking mediaType as supplied.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          fit = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fit", "fit", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          position = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
              "position", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          backgroundColor = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("backgroundColor", "background_color", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          videoSound = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoSound",
              "video_sound", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffc1 is -1 with bits 1 to 5 cleared, so every defaulted key appeared and the non-null
    // assertions below hold; a missing media_url still throws.
    if (mask0 == 0xffffffc1.toInt()) {
      // All parameters present in the constructor order
      return BannerConfig(
        mediaUrl = mediaUrl ?: throw Util.missingProperty("mediaUrl", "media_url", reader),
        mediaType = mediaType!!,
        fit = fit!!,
        position = position!!,
        backgroundColor = backgroundColor!!,
        videoSound = videoSound!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: BannerConfig::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Kotlin's defaults constructor takes the mask after the values and uses the declared
      // default for each parameter whose bit is still set, so placeholder values of absent fields
      // are ignored; the trailing null fills the marker slot.
      return localConstructor.newInstance(
          mediaUrl ?: throw Util.missingProperty("mediaUrl", "media_url", reader),
          mediaType,
          fit,
          position,
          backgroundColor,
          videoSound,
          mask0,
          null
      )
    }
  }

  /**
   * Null input throws instead of writing a JSON null, as the message explains.
   */
  override fun toJson(writer: JsonWriter, value: BannerConfig?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("media_url")
    stringAdapter.toJson(writer, value.mediaUrl)
    writer.name("media_type")
    stringAdapter.toJson(writer, value.mediaType)
    writer.name("fit")
    stringAdapter.toJson(writer, value.fit)
    writer.name("position")
    stringAdapter.toJson(writer, value.position)
    writer.name("background_color")
    stringAdapter.toJson(writer, value.backgroundColor)
    writer.name("video_sound")
    booleanAdapter.toJson(writer, value.videoSound)
    writer.endObject()
  }
}
