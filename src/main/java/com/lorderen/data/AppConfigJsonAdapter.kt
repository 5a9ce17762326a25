/*
 * Converts AppConfig to and from a JSON object whose keys are snake_case forms of its properties.
 * fromJson reads keys in any order and matches each against the options table by index. It reads
 * each value through the adapter for that property's type and clears one bit of a mask for each
 * key it sees. When all 24 keys were seen it calls the primary constructor directly; otherwise it
 * calls, by reflection, Kotlin's default-argument constructor, where each set bit marks an
 * argument to replace with its declared default. toJson writes every key back in table order, and
 * the nested adapters and cached constructor are reused across calls.
 */
package com.lorderen.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Uses moshi only during construction, to resolve one adapter per distinct property type; the
 * Moshi instance itself is not kept in a field.
 */
class AppConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppConfig>() {
  /**
   * The index of each name here is both its case number in fromJson and the mask bit that case
   * clears, so reordering or inserting a name must shift both; the 24 names use bits 0 to 23.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app_name",
      "webview_url", "status_bar_color", "screenshot_disabled", "fullscreen_enabled",
      "custom_font_url", "orientation_lock", "display_mode", "pull_to_refresh", "cache_mode",
      "permissions", "intro", "splash", "loading", "vpn_dialog", "exit_dialog",
      "double_tap_exit", "offline_screen", "deep_linking", "payment_gateways", "custom_code",
      "custom_css", "custom_js", "license")

  /**
   * This single String adapter is shared by all nine string properties, even though it is
   * requested under the name appName.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appName")

  /**
   * Shared by the three Boolean properties: screenshot_disabled, fullscreen_enabled and
   * pull_to_refresh.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "screenshotDisabled")

  private val permissionsConfigAdapter: JsonAdapter<PermissionsConfig> =
      moshi.adapter(PermissionsConfig::class.java, emptySet(), "permissions")

  private val introConfigAdapter: JsonAdapter<IntroConfig> = moshi.adapter(IntroConfig::class.java,
      emptySet(), "intro")

  private val splashConfigAdapter: JsonAdapter<SplashConfig> =
      moshi.adapter(SplashConfig::class.java, emptySet(), "splash")

  private val loadingConfigAdapter: JsonAdapter<LoadingConfig> =
      moshi.adapter(LoadingConfig::class.java, emptySet(), "loading")

  /**
   * Shared by vpn_dialog, exit_dialog and double_tap_exit, since all three are typed DialogConfig.
   */
  private val dialogConfigAdapter: JsonAdapter<DialogConfig> =
      moshi.adapter(DialogConfig::class.java, emptySet(), "vpnDialog")

  private val offlineConfigAdapter: JsonAdapter<OfflineConfig> =
      moshi.adapter(OfflineConfig::class.java, emptySet(), "offlineScreen")

  private val deepLinkingConfigAdapter: JsonAdapter<DeepLinkingConfig> =
      moshi.adapter(DeepLinkingConfig::class.java, emptySet(), "deepLinking")

  private val paymentGatewaysConfigAdapter: JsonAdapter<PaymentGatewaysConfig> =
      moshi.adapter(PaymentGatewaysConfig::class.java, emptySet(), "paymentGateways")

  private val customCodeConfigAdapter: JsonAdapter<CustomCodeConfig> =
      moshi.adapter(CustomCodeConfig::class.java, emptySet(), "customCode")

  /**
   * This is the only adapter whose null result is accepted, because license is the only property
   * allowed to be null.
   */
  private val nullableLicenseConfigAdapter: JsonAdapter<LicenseConfig?> =
      moshi.adapter(LicenseConfig::class.java, emptySet(), "license")

  @Volatile
  private var constructorRef: Constructor<AppConfig>? = null

  /**
   * A capacity of 31 exactly fits the 21 + 9 + 1 characters appended.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("AppConfig").append(')')
  }

  override fun fromJson(reader: JsonReader): AppConfig {
    // Each local starts as null, or false for the Booleans, and keeps that value if its key never
    // appears; the mask, not these values, records which keys were read.
    var appName: String? = null
    var webviewUrl: String? = null
    var statusBarColor: String? = null
    var screenshotDisabled: Boolean? = false
    var fullscreenEnabled: Boolean? = false
    var customFontUrl: String? = null
    var orientationLock: String? = null
    var displayMode: String? = null
    var pullToRefresh: Boolean? = false
    var cacheMode: String? = null
    var permissions: PermissionsConfig? = null
    var intro: IntroConfig? = null
    var splash: SplashConfig? = null
    var loading: LoadingConfig? = null
    var vpnDialog: DialogConfig? = null
    var exitDialog: DialogConfig? = null
    var doubleTapExit: DialogConfig? = null
    var offlineScreen: OfflineConfig? = null
    var deepLinking: DeepLinkingConfig? = null
    var paymentGateways: PaymentGatewaysConfig? = null
    var customCode: CustomCodeConfig? = null
    var customCss: String? = null
    var customJs: String? = null
    var license: LicenseConfig? = null
    // All 32 bits start set. Each recognised key clears its own bit, so after the loop a clear bit
    // means the key was present, and the top eight bits, which no key uses, stay set.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null here throws, naming both the property and the JSON key; a repeated key
            // overwrites the earlier value and clears the same bit again.
            appName = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("appName", "app_name", reader)
            mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
            webviewUrl = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("webviewUrl", "webview_url", reader)
            mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
            statusBarColor = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("statusBarColor", "status_bar_color", reader)
            mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
            screenshotDisabled = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("screenshotDisabled", "screenshot_disabled", reader)
            mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
            fullscreenEnabled = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("fullscreenEnabled", "fullscreen_enabled", reader)
            mask = mask and 0xffffffef.toInt()
        }
        5 -> {
            customFontUrl = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("customFontUrl", "custom_font_url", reader)
            mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
            orientationLock = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("orientationLock", "orientation_lock", reader)
            mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
            displayMode = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("displayMode", "display_mode", reader)
            mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
            pullToRefresh = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("pullToRefresh", "pull_to_refresh", reader)
            mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
            cacheMode = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("cacheMode", "cache_mode", reader)
            mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
            permissions = permissionsConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("permissions", "permissions", reader)
            mask = mask and 0xfffffbff.toInt()
        }
        11 -> {
            intro = introConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("intro", "intro", reader)
            mask = mask and 0xfffff7ff.toInt()
        }
        12 -> {
            splash = splashConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("splash", "splash", reader)
            mask = mask and 0xffffefff.toInt()
        }
        13 -> {
            loading = loadingConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("loading", "loading", reader)
            mask = mask and 0xffffdfff.toInt()
        }
        14 -> {
            vpnDialog = dialogConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("vpnDialog", "vpn_dialog", reader)
            mask = mask and 0xffffbfff.toInt()
        }
        15 -> {
            exitDialog = dialogConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("exitDialog", "exit_dialog", reader)
            mask = mask and 0xffff7fff.toInt()
        }
        16 -> {
            doubleTapExit = dialogConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("doubleTapExit", "double_tap_exit", reader)
            mask = mask and 0xfffeffff.toInt()
        }
        17 -> {
            offlineScreen = offlineConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("offlineScreen", "offline_screen", reader)
            mask = mask and 0xfffdffff.toInt()
        }
        18 -> {
            deepLinking = deepLinkingConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("deepLinking", "deep_linking", reader)
            mask = mask and 0xfffbffff.toInt()
        }
        19 -> {
            paymentGateways = paymentGatewaysConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("paymentGateways", "payment_gateways", reader)
            mask = mask and 0xfff7ffff.toInt()
        }
        20 -> {
            customCode = customCodeConfigAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("customCode", "custom_code", reader)
            mask = mask and 0xffefffff.toInt()
        }
        21 -> {
            customCss = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("customCss", "custom_css", reader)
            mask = mask and 0xffdfffff.toInt()
        }
        22 -> {
            customJs = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("customJs", "custom_js", reader)
            mask = mask and 0xffbfffff.toInt()
        }
        23 -> {
            // Unlike the other cases, an explicit null is stored and still clears bit 23, so that
            // null overrides the constructor default instead of falling back to it.
            license = nullableLicenseConfigAdapter.fromJson(reader)
            mask = mask and 0xff7fffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the whole value, including any nested object or array, is what leaves the
          // reader positioned at the next key for hasNext.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xff000000 only when bits 0 to 23 were all cleared, that is, when every key
    // was read. For example, a document missing only license leaves bit 23 set, giving 0xff800000,
    // and takes the else branch.
    if (mask == 0xff000000.toInt()) {
      // Every non-null assertion holds here, because each case that clears a bit also assigned a
      // non-null value, except license, which is passed as it is.
      @Suppress("UNCHECKED_CAST") return AppConfig(
        appName = appName!!,
        webviewUrl = webviewUrl!!,
        statusBarColor = statusBarColor!!,
        screenshotDisabled = screenshotDisabled!!,
        fullscreenEnabled = fullscreenEnabled!!,
        customFontUrl = customFontUrl!!,
        orientationLock = orientationLock!!,
        displayMode = displayMode!!,
        pullToRefresh = pullToRefresh!!,
        cacheMode = cacheMode!!,
        permissions = permissions!!,
        intro = intro!!,
        splash = splash!!,
        loading = loading!!,
        vpnDialog = vpnDialog!!,
        exitDialog = exitDialog!!,
        doubleTapExit = doubleTapExit!!,
        offlineScreen = offlineScreen!!,
        deepLinking = deepLinking!!,
        paymentGateways = paymentGateways!!,
        customCode = customCode!!,
        customCss = customCss!!,
        customJs = customJs!!,
        license = license
      )
    } else {
      // Reads the cached field once into a local, so that the null check and the later use see the
      // same value.
      val localConstructor: Constructor<AppConfig>? = this.constructorRef
      // The signature lists the 24 property types, then the Int mask and the marker class, which
      // is the shape of Kotlin's default-argument constructor; javaPrimitiveType makes the Boolean
      // and Int entries match primitive parameters.
      val constructor: Constructor<AppConfig> = localConstructor ?:
          AppConfig::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, PermissionsConfig::class.java, IntroConfig::class.java, SplashConfig::class.java,
          LoadingConfig::class.java, DialogConfig::class.java, DialogConfig::class.java, DialogConfig::class.java,
          OfflineConfig::class.java, DeepLinkingConfig::class.java, PaymentGatewaysConfig::class.java,
          CustomCodeConfig::class.java, String::class.java, String::class.java,
          LicenseConfig::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow property order, then come the mask and a null in the marker slot. Unset
      // locals are passed as false or null, and the constructor ignores those slots because their
      // bits are still set.
      return constructor.newInstance(
      appName,
      webviewUrl,
      statusBarColor,
      screenshotDisabled,
      fullscreenEnabled,
      customFontUrl,
      orientationLock,
      displayMode,
      pullToRefresh,
      cacheMode,
      permissions,
      intro,
      splash,
      loading,
      vpnDialog,
      exitDialog,
      doubleTapExit,
      offlineScreen,
      deepLinking,
      paymentGateways,
      customCode,
      customCss,
      customJs,
      license,
      mask,
      /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes all 24 keys in the same order as the options table, each through the same adapter that
   * fromJson uses for that property.
   */
  override fun toJson(writer: JsonWriter, value_: AppConfig?) {
    // A null root value is rejected here rather than written; a nullSafe wrapper has to handle
    // null before this method is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app_name")
    stringAdapter.toJson(writer, value_.appName)
    writer.name("webview_url")
    stringAdapter.toJson(writer, value_.webviewUrl)
    writer.name("status_bar_color")
    stringAdapter.toJson(writer, value_.statusBarColor)
    writer.name("screenshot_disabled")
    booleanAdapter.toJson(writer, value_.screenshotDisabled)
    writer.name("fullscreen_enabled")
    booleanAdapter.toJson(writer, value_.fullscreenEnabled)
    writer.name("custom_font_url")
    stringAdapter.toJson(writer, value_.customFontUrl)
    writer.name("orientation_lock")
    stringAdapter.toJson(writer, value_.orientationLock)
    writer.name("display_mode")
    stringAdapter.toJson(writer, value_.displayMode)
    writer.name("pull_to_refresh")
    booleanAdapter.toJson(writer, value_.pullToRefresh)
    writer.name("cache_mode")
    stringAdapter.toJson(writer, value_.cacheMode)
    writer.name("permissions")
    permissionsConfigAdapter.toJson(writer, value_.permissions)
    writer.name("intro")
    introConfigAdapter.toJson(writer, value_.intro)
    writer.name("splash")
    splashConfigAdapter.toJson(writer, value_.splash)
    writer.name("loading")
    loadingConfigAdapter.toJson(writer, value_.loading)
    writer.name("vpn_dialog")
    dialogConfigAdapter.toJson(writer, value_.vpnDialog)
    writer.name("exit_dialog")
    dialogConfigAdapter.toJson(writer, value_.exitDialog)
    writer.name("double_tap_exit")
    dialogConfigAdapter.toJson(writer, value_.doubleTapExit)
    writer.name("offline_screen")
    offlineConfigAdapter.toJson(writer, value_.offlineScreen)
    writer.name("deep_linking")
    deepLinkingConfigAdapter.toJson(writer, value_.deepLinking)
    writer.name("payment_gateways")
    paymentGatewaysConfigAdapter.toJson(writer, value_.paymentGateways)
    writer.name("custom_code")
    customCodeConfigAdapter.toJson(writer, value_.customCode)
    writer.name("custom_css")
    stringAdapter.toJson(writer, value_.customCss)
    writer.name("custom_js")
    stringAdapter.toJson(writer, value_.customJs)
    writer.name("license")
    // license may be null and is handed to its nullable adapter as it is, unlike the other
    // properties, which are all non-null.
    nullableLicenseConfigAdapter.toJson(writer, value_.license)
    writer.endObject()
  }
}
