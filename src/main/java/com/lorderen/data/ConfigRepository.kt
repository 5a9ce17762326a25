/*
 * Keeps the app's current AppConfig in a StateFlow, seeded at construction from JSON cached in
 * private SharedPreferences or else a default instance. fetchRemoteConfig builds a config URL from
 * the stored site address, downloads and parses it. It then either caches the raw body and
 * publishes it or, for a license-lock reply, swaps only the license field. applyTrialSite and
 * updateConfigDirectly replace the state locally, the former also clearing the cache. Cached JSON
 * is written only through saveConfigToCache, which also publishes the parsed config.
 */
package com.lorderen.data

import android.content.Context
import android.content.SharedPreferences

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import okhttp3.OkHttpClient
import okhttp3.Request

class ConfigRepository(private val context: Context) {

    companion object {
        private const val API_ENDPOINT = "/wp-json/apppash-webview/v1/config"
        private const val API_TOKEN = ""
        private const val DEFAULT_WP_SITE_URL = "https://wp-site.example"
        private const val KEY_CONFIG_JSON = "cached_config_json"
    }

    private val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()
    
    private val adapter = moshi.adapter(AppConfig::class.java)
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences("apppash_config_prefs", Context.MODE_PRIVATE)

    /**
     * Declared after sharedPrefs and adapter because property initializers run in order and
     * loadCachedConfig reads both; a missing or unparsable cache falls back to a default
     * AppConfig.
     */
    private val _configState = MutableStateFlow(loadCachedConfig() ?: AppConfig())
    val configState: StateFlow<AppConfig> = _configState

    fun getWordPressSiteUrl(): String {
        // Returns the saved site address, stored trimmed and without a trailing slash by the save
        // methods, or the default when none is saved.
        return sharedPrefs.getString("custom_wp_site_url", DEFAULT_WP_SITE_URL) ?: DEFAULT_WP_SITE_URL
    }

    fun saveWordPressSiteUrl(url: String) {
        val cleanUrl = url.trim().removeSuffix("/")
        sharedPrefs.edit().putString("custom_wp_site_url", cleanUrl).apply()
    }

    fun applyTrialSite(url: String) {
        val cleanUrl = url.trim().removeSuffix("/")
        // Removing the cached JSON stops the previous site's config being loaded on the next
        // start.
        sharedPrefs.edit()
            .putString("custom_wp_site_url", cleanUrl)
            .remove(KEY_CONFIG_JSON)
            .apply()
        _configState.value = AppConfig().copy(webviewUrl = "$cleanUrl/")
    }

    private fun loadCachedConfig(): AppConfig? {
        val cachedJson = sharedPrefs.getString(KEY_CONFIG_JSON, null) ?: return null
        // A parse exception or a null parse result both count as having no cache.
        return try {
            adapter.fromJson(cachedJson)
        } catch (e: Exception) {
            android.util.Log.e("ConfigRepository", "Failed to parse cached config: ${e.message}")
            null
        }
    }

    private fun saveConfigToCache(config: AppConfig, rawJson: String) {
        // apply() writes to disk asynchronously, while the state changes at once.
        sharedPrefs.edit().putString(KEY_CONFIG_JSON, rawJson).apply()
        _configState.value = config
    }

    suspend fun fetchRemoteConfig(): Boolean = withContext(Dispatchers.IO) {
        val domain = getWordPressSiteUrl()
        if (domain.isBlank()) return@withContext false

        val configUrlStr = if (domain.startsWith("http")) {
            "$domain$API_ENDPOINT"
        } else {
            "https://$domain$API_ENDPOINT"
        }

        android.util.Log.d("ConfigRepository", "Fetching remote config from: $configUrlStr")

        // A new client is built for each call, with 5-second connect and read timeouts.
        val client = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build()

        val requestBuilder = Request.Builder()
            .url(configUrlStr)
            .header("User-Agent", "AppPashWebViewAndroid/6.0.0")

        if (API_TOKEN.isNotBlank()) {
            requestBuilder.header("X-AppPash-Token", API_TOKEN)
        }

        val request = requestBuilder.build()
        
        try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val responseBody = response.body?.string()
                    if (responseBody != null) {
                        val parsedConfig = adapter.fromJson(responseBody)
                        if (parsedConfig != null) {
                            // A reply with a blank webview URL and a locked license is treated as
                            // a lock notice, not as a full config.
                            val isLicenseLockPayload = parsedConfig.webviewUrl.isBlank() &&
                                parsedConfig.license?.locked == true

                            if (isLicenseLockPayload) {
                                // Keep the cached config, only take over the license state
                                _configState.value = _configState.value.copy(license = parsedConfig.license)
                                android.util.Log.d("ConfigRepository", "Remote site is license-locked; kept cached config")
                                // The lock exists only in memory, since the cached JSON still
                                // holds the earlier config, yet the call reports success.
                                return@withContext true
                            }

                            // Stores the exact response text rather than re-serialising it, then
                            // publishes the parsed value.
                            saveConfigToCache(parsedConfig, responseBody)
                            android.util.Log.d("ConfigRepository", "Config loaded successfully. Web URL: ${parsedConfig.webviewUrl}")
                            return@withContext true
                        }
                    }
                } else {
                    android.util.Log.e("ConfigRepository", "Failed response code: ${response.code}")
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("ConfigRepository", "Network exception fetching config: ${e.message}")
        }
        // Reached on a non-success status, a null body, a null parse or any exception, and the
        // state is left unchanged.
        return@withContext false
    }

    suspend fun updateConfigDirectly(config: AppConfig) {
        withContext(Dispatchers.IO) {
            // A serialisation failure is logged and leaves both the cache and the state untouched.
            try {
                val json = adapter.toJson(config)
                saveConfigToCache(config, json)
            } catch (e: Exception) {
                android.util.Log.e("ConfigRepository", "Error updating direct config", e)
            }
        }
    }
}
