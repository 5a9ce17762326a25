/*
 * Holds page-customization settings read from JSON: three hide flags, each paired with a
 * comma-separated CSS selector group, plus free-form selectors, CSS and JS strings. Every property
 * has a default, and CustomCodeConfigJsonAdapter copies these defaults for any key absent from the
 * input.
 */
package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Selector fields are single comma-joined strings, not lists, so each can serve directly as one
 * CSS selector group.
 */
@JsonClass(generateAdapter = true)
data class CustomCodeConfig(
    @Json(name = "hide_header") val hideHeader: Boolean = false,
    @Json(name = "header_selectors") val headerSelectors: String = "header, #header, .site-header, .main-header, [role=\"banner\"], #masthead, .header-wrapper",
    
    @Json(name = "hide_footer") val hideFooter: Boolean = false,
    @Json(name = "footer_selectors") val footerSelectors: String = "footer, #footer, .site-footer, .main-footer, [role=\"contentinfo\"], #colophon, .footer-wrapper",
    
    @Json(name = "hide_menu") val hideMenu: Boolean = false,
    @Json(name = "menu_selectors") val menuSelectors: String = "nav, #nav, .main-navigation, .site-navigation, #primary-menu, .mobile-menu, [role=\"navigation\"], .navbar, #menu",
    
    @Json(name = "custom_hide_selectors") val customHideSelectors: String = "",
    
    @Json(name = "custom_css") val customCss: String = "",
    @Json(name = "custom_js") val customJs: String = ""
)
