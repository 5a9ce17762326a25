/*
 * Converts PaymentGatewaysConfig to and from a JSON object with two keys. fromJson reads the keys
 * in any order and records in a bit mask which ones appeared. If both appeared, it calls the plain
 * constructor; otherwise it calls the Kotlin default-argument constructor, which it finds by
 * reflection and caches in constructorRef. toJson always writes both keys.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION_ERROR","unused","LocalVariableName","ArrayInDataClass")
public class PaymentGatewaysConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PaymentGatewaysConfig>() {
  /**
   * The index of each key here is what selectName returns: 0 for the flag and 1 for the list. It
   * must match the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("shaparak_redirect_external",
      "custom_payment_domains")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "shaparakRedirectExternal")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "customPaymentDomains")

  /**
   * Filled on the first read that lacks a key; volatile so a reference stored by one thread is
   * visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<PaymentGatewaysConfig>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("PaymentGatewaysConfig").append(')') }

  override fun fromJson(reader: JsonReader): PaymentGatewaysConfig {
    // Placeholder: if the key is absent, its mask bit stays set and the constructor ignores this
    // value.
    var shaparakRedirectExternal: Boolean? = false
    var customPaymentDomains: List<String>? = null
    // Starts with all bits set; reading a key clears its bit, so a bit still set later means the
    // field takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          shaparakRedirectExternal = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("shaparakRedirectExternal", "shaparak_redirect_external", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          customPaymentDomains = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("customPaymentDomains", "custom_payment_domains", reader)
          mask0 = mask0 and (2.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4 is -1 with bits 1 and 2 cleared, meaning both keys were read and no defaults are needed.
    if (mask0 == -4) {
      return PaymentGatewaysConfig(
        shaparakRedirectExternal = shaparakRedirectExternal!!,
        customPaymentDomains = customPaymentDomains!!
      )
    }
    val localConstructor: Constructor<PaymentGatewaysConfig> = this.constructorRef ?:
        PaymentGatewaysConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Example: input with only shaparak_redirect_external gives mask0 -2. Bit 2 stays set, so
    // customPaymentDomains gets the default list; the trailing null fills the marker parameter.
    return localConstructor.newInstance(
      shaparakRedirectExternal,
      customPaymentDomains,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PaymentGatewaysConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("shaparak_redirect_external")
    booleanAdapter.toJson(writer, value_.shaparakRedirectExternal)
    writer.name("custom_payment_domains")
    listOfStringAdapter.toJson(writer, value_.customPaymentDomains)
    writer.endObject()
  }
}
