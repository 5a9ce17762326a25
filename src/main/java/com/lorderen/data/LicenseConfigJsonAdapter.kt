/*
 * Reads and writes LicenseConfig as JSON through Moshi, mapping the keys days_left and buy_url to
 * daysLeft and buyUrl. fromJson accepts the keys in any order and skips unknown ones. It records
 * in a bitmask which of the seven keys were present. If every key was present it calls the primary
 * constructor; otherwise it calls the defaults constructor so that missing fields take their
 * Kotlin defaults. toJson always writes all seven keys in declaration order. The reflective
 * constructor is looked up once and kept in a volatile field shared by later calls.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LicenseConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LicenseConfig>() {
  /**
   * Option indexes 0 to 6 match the when branches in fromJson and the mask bits that each branch
   * clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("locked",
      "trial",
      "permanent",
      "expires",
      "days_left",
      "support",
      "buy_url")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "locked")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "expires")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "daysLeft")

  @Volatile
  private var constructorRef: Constructor<LicenseConfig>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LicenseConfig").append(')') }

  override fun fromJson(reader: JsonReader): LicenseConfig {
    var locked: Boolean? = false
    var trial: Boolean? = false
    var permanent: Boolean? = false
    var expires: String? = null
    var daysLeft: Int? = 0
    var support: String? = null
    var buyUrl: String? = null
    // Bits 0 to 6 start set and stay set while the matching key is absent; a set bit tells the
    // defaults constructor to use the declared default.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          locked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locked", "locked",
              reader)
          // Clears bit 0 for locked; an explicit JSON null throws instead of falling back to the
          // default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          trial = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trial", "trial",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          permanent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("permanent",
              "permanent", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          expires = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expires", "expires",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          daysLeft = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("daysLeft",
              "days_left", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          support = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("support", "support",
              reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          buyUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buyUrl", "buy_url",
              reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xffffff80 means the low seven bits are all cleared, so every key appeared. If only buy_url
    // is missing, mask0 ends as 0xffffffc0 with bit 6 still set, and the reflective path below
    // runs.
    if (mask0 == 0xffffff80.toInt()) {
      return LicenseConfig(
        locked = locked!!,
        trial = trial!!,
        permanent = permanent!!,
        expires = expires!!,
        daysLeft = daysLeft!!,
        support = support!!,
        buyUrl = buyUrl!!
      )
    }
    // The signature is the seven properties, then the int mask, then the marker. If two threads
    // race here, both look the constructor up and either result is stored.
    val localConstructor: Constructor<LicenseConfig> = this.constructorRef ?:
        LicenseConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
        Int::class.javaPrimitiveType, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Absent fields go in as their placeholder values (false, 0 or null), and the constructor
    // swaps in the default for each set mask bit; the trailing null fills the marker slot.
    return localConstructor.newInstance(
      locked,
      trial,
      permanent,
      expires,
      daysLeft,
      support,
      buyUrl,
      mask0,
      null
    )
  }

  /**
   * A null value is rejected because this adapter never writes JSON null itself.
   */
  override fun toJson(writer: JsonWriter, value_: LicenseConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("locked")
    booleanAdapter.toJson(writer, value_.locked)
    writer.name("trial")
    booleanAdapter.toJson(writer, value_.trial)
    writer.name("permanent")
    booleanAdapter.toJson(writer, value_.permanent)
    writer.name("expires")
    stringAdapter.toJson(writer, value_.expires)
    writer.name("days_left")
    intAdapter.toJson(writer, value_.daysLeft)
    writer.name("support")
    stringAdapter.toJson(writer, value_.support)
    writer.name("buy_url")
    stringAdapter.toJson(writer, value_.buyUrl)
    writer.endObject()
  }
}
