/*
 * Converts PermissionsConfig to and from a JSON object of seven boolean keys, all read through one
 * Boolean adapter. fromJson accepts keys in any order, skips unknown ones and clears one mask bit
 * per key found. If all seven were read, it calls the constructor directly; otherwise it passes
 * the mask to the Kotlin default-argument constructor, looked up once by reflection and kept in
 * constructorRef. toJson writes every key in declaration order.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION_ERROR","unused","LocalVariableName","ArrayInDataClass")
public class PermissionsConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PermissionsConfig>() {
  /**
   * The position of each key in this list is the index selectName returns, so the order must stay
   * in step with the when branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("camera_enabled",
      "microphone_enabled", "location_enabled", "storage_enabled", "notifications_enabled",
      "contacts_enabled", "phone_enabled")

  /**
   * One adapter serves all seven fields because each is a primitive Boolean.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "cameraEnabled")

  /**
   * Cached after the first read that lacks a key; volatile so threads see a stored reference, and
   * a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PermissionsConfig>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PermissionsConfig").append(')') }

  override fun fromJson(reader: JsonReader): PermissionsConfig {
    // These false values are placeholders; a field still false here because its key never came is
    // passed with its mask bit set, so the default of true applies.
    var cameraEnabled: Boolean? = false
    var microphoneEnabled: Boolean? = false
    var locationEnabled: Boolean? = false
    var storageEnabled: Boolean? = false
    var notificationsEnabled: Boolean? = false
    var contactsEnabled: Boolean? = false
    var phoneEnabled: Boolean? = false
    // Bit values 1 through 64 follow option indexes 0 through 6; starting from -1 marks every
    // field as defaulted until its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the option index for a known key, or -1 for any other key, whose name and value
      // are then both skipped.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected with an error naming both the property and the JSON
          // key, rather than falling back to the default.
          cameraEnabled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("cameraEnabled", "camera_enabled", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          microphoneEnabled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("microphoneEnabled", "microphone_enabled", reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          locationEnabled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("locationEnabled", "location_enabled", reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          storageEnabled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("storageEnabled", "storage_enabled", reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          notificationsEnabled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("notificationsEnabled", "notifications_enabled", reader)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          contactsEnabled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("contactsEnabled", "contacts_enabled", reader)
          mask0 = mask0 and (32.inv())
        }
        6 -> {
          phoneEnabled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("phoneEnabled", "phone_enabled", reader)
          mask0 = mask0 and (64.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -128 is -1 with the low seven bits cleared, so every key was present and no default is
    // needed.
    if (mask0 == -128) {
      return PermissionsConfig(
        cameraEnabled = cameraEnabled!!,
        microphoneEnabled = microphoneEnabled!!,
        locationEnabled = locationEnabled!!,
        storageEnabled = storageEnabled!!,
        notificationsEnabled = notificationsEnabled!!,
        contactsEnabled = contactsEnabled!!,
        phoneEnabled = phoneEnabled!!
      )
    }
    // The parameter list follows the default-argument constructor: seven booleans, then the int
    // mask, then the marker type, which newInstance fills with null.
    val localConstructor: Constructor<PermissionsConfig> = this.constructorRef ?:
        PermissionsConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    // Example: input holding only camera_enabled and phone_enabled gives mask0 -66. Bits 2, 4, 8,
    // 16 and 32 stay set, so those five fields default to true while the two values read pass
    // through.
    return localConstructor.newInstance(
      cameraEnabled,
      microphoneEnabled,
      locationEnabled,
      storageEnabled,
      notificationsEnabled,
      contactsEnabled,
      phoneEnabled,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PermissionsConfig?) {
    // A null config throws instead of being written as JSON null; callers that need nulls wrap the
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("camera_enabled")
    booleanAdapter.toJson(writer, value_.cameraEnabled)
    writer.name("microphone_enabled")
    booleanAdapter.toJson(writer, value_.microphoneEnabled)
    writer.name("location_enabled")
    booleanAdapter.toJson(writer, value_.locationEnabled)
    writer.name("storage_enabled")
    booleanAdapter.toJson(writer, value_.storageEnabled)
    writer.name("notifications_enabled")
    booleanAdapter.toJson(writer, value_.notificationsEnabled)
    writer.name("contacts_enabled")
    booleanAdapter.toJson(writer, value_.contactsEnabled)
    writer.name("phone_enabled")
    booleanAdapter.toJson(writer, value_.phoneEnabled)
    writer.endObject()
  }
}
