/*
 * Declares the app-wide settings model that Moshi reads from JSON, mapping each snake_case key to
 * a Kotlin property. Most groups of settings are nested config objects, and every property has a
 * default, so a partial JSON document still yields a complete object.
 */
package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generated adapters, Moshi uses the constructor defaults for any key missing from the JSON.
 * An explicit null for a non-null property makes parsing fail. Only license is nullable and
 * defaults to null, so an absent license key leaves it null. The three dialog defaults are all
 * enabled and differ only in text and textColor.
 */
@JsonClass(generateAdapter = true)
data class AppConfig(
    @Json(name = "app_name") val appName: String = "اپ نمونه",
    @Json(name = "webview_url") val webviewUrl: String = "https://app.example/",
    @Json(name = "status_bar_color") val statusBarColor: String = "#01A0A4",
    @Json(name = "screenshot_disabled") val screenshotDisabled: Boolean = false,
    @Json(name = "fullscreen_enabled") val fullscreenEnabled: Boolean = false,
    @Json(name = "custom_font_url") val customFontUrl: String = "",
    @Json(name = "orientation_lock") val orientationLock: String = "unlocked",
    @Json(name = "display_mode") val displayMode: String = "mobile",
    @Json(name = "pull_to_refresh") val pullToRefresh: Boolean = true,
    @Json(name = "cache_mode") val cacheMode: String = "normal",
    @Json(name = "permissions") val permissions: PermissionsConfig = PermissionsConfig(),
    @Json(name = "intro") val intro: IntroConfig = IntroConfig(),
    @Json(name = "splash") val splash: SplashConfig = SplashConfig(),

    @Json(name = "loading") val loading: LoadingConfig = LoadingConfig(),

    @Json(name = "vpn_dialog") val vpnDialog: DialogConfig = DialogConfig(
        enabled = true,
        text = "لطفا فیلترشکن خود را خاموش کنید و مجدداً تلاش کنید.",
        textColor = "#FF3B30"
    ),

    @Json(name = "exit_dialog") val exitDialog: DialogConfig = DialogConfig(
        enabled = true,
        text = "آیا تمایل به خروج از اپلیکیشن دارید؟",
        textColor = "#1D1D1F"
    ),
    @Json(name = "double_tap_exit") val doubleTapExit: DialogConfig = DialogConfig(
        enabled = true,
        text = "برای خروج، دوباره دکمه بازگشت را فشار دهید.",
        textColor = "#FFFFFF"
    ),
    @Json(name = "offline_screen") val offlineScreen: OfflineConfig = OfflineConfig(),
    @Json(name = "deep_linking") val deepLinking: DeepLinkingConfig = DeepLinkingConfig(),
    @Json(name = "payment_gateways") val paymentGateways: PaymentGatewaysConfig = PaymentGatewaysConfig(),
    @Json(name = "custom_code") val customCode: CustomCodeConfig = CustomCodeConfig(),
    @Json(name = "custom_css") val customCss: String = "",
    @Json(name = "custom_js") val customJs: String = "",
    @Json(name = "license") val license: LicenseConfig? = null
)
