/*
 * Sends session requests to a remote JSON API on one background thread and hands each result back
 * on the main looper. startSession posts the profile payload and, on an ok reply, stores the
 * session id, duration and whole reply in the TrialManager. beat and endSession reuse that session
 * id and send nothing while it is blank, so a session must start first. fetchUi reads the UI
 * without a session and also caches it in adminUi.
 */
package com.lorderen.trial

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.URLEncoder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Admin API client — سشن‌ها و پیام‌های ادمین
 */
object AdminApi {
    private const val TAG = "PortalTrial"
    private const val API_BASE = "https://portal.example/wp-json/portal-test/v1"
    private const val API_TOKEN = "TRIAL_TOKEN_CHANGE_ME"

    /**
     * One daemon worker runs every request in call order, so an end queued after a beat is sent
     * after it.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "portal-api").apply { isDaemon = true }
    }
    /**
     * Callbacks are posted here so they run on the UI thread.
     */
    private val main = Handler(Looper.getMainLooper())
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /**
     * A stalled request holds the single worker until these timeouts fire, delaying every queued
     * request.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()

    /** شروع سشن — پاسخ موفق سرور در adminUi ذخیره می‌شود. */
    fun startSession(mgr: TrialManager, profile: TrialProfile, onReady: ((JSONObject?) -> Unit)? = null) {
        post("/session/start", mgr.sessionPayload(profile)) { resp ->
            if (resp != null && resp.optBoolean("ok", false)) {
                // A blank or missing session_id keeps the previous id.
                resp.optString("session_id", "").takeIf { it.isNotBlank() }?.let { mgr.sessionId = it }
                // A duration_min of zero, negative or missing keeps the previous duration.
                resp.optInt("duration_min", 0).takeIf { it > 0 }?.let { mgr.durationMin = it }
                mgr.adminUi = resp
                onReady?.invoke(resp)
            } else {
                // A failed or not-ok reply yields an empty object here, whereas fetchUi passes
                // null.
                onReady?.invoke(JSONObject())
            }
        }
    }

    /** ضربان سشن؛ مدت، انقضا و پیام ادمین از پاسخ خوانده می‌شود. */
    fun beat(
        mgr: TrialManager,
        onMessage: ((JSONObject) -> Unit)? = null,
        onExpire: (() -> Unit)? = null
    ) {
        // Nothing is sent until a session id exists and a profile is set.
        if (mgr.sessionId.isBlank() || mgr.profile == null) return
        val body = JSONObject().apply {
            put("device_id", mgr.deviceId)
            put("token", API_TOKEN)
            put("session_id", mgr.sessionId)
            // Elapsed time since session start, e.g. start 1,000,000 and now 1,090,000 gives
            // 90000.
            put("used_ms", System.currentTimeMillis() - mgr.sessionStartAt)
        }
        post("/session/beat", body) { resp ->
            if (resp == null) return@post
            resp.optInt("duration_min", 0).takeIf { it > 0 }?.let { mgr.durationMin = it }
            // Expiry and message are checked independently; one reply can fire both, expiry first.
            if (resp.optBoolean("expired", false)) onExpire?.invoke()
            resp.optJSONObject("message")?.let { onMessage?.invoke(it) }
        }
    }

    /** پایان سشن. */
    fun endSession(mgr: TrialManager) {
        if (mgr.sessionId.isBlank()) return
        val body = JSONObject().apply {
            put("device_id", mgr.deviceId)
            put("token", API_TOKEN)
            put("session_id", mgr.sessionId)
            put("used_ms", System.currentTimeMillis() - mgr.sessionStartAt)
            put("ended", true)
        }
        // No callback, so the reply is discarded.
        post("/session/end", body, null)
    }

    /** فقط UI/پیام‌های جاری (بدون سشن). */
    fun fetchUi(mgr: TrialManager, onReady: ((JSONObject?) -> Unit)? = null) {
        executor.execute {
            var resp: JSONObject? = null
            try {
                // Without a profile an empty domain is sent.
                val domain = mgr.profile?.domain ?: ""
                val url = "$API_BASE/ui?device_id=${
                    URLEncoder.encode(mgr.deviceId, "UTF-8")
                }&domain=${URLEncoder.encode(domain, "UTF-8")}"
                val req = Request.Builder()
                    .url(url)
                    .header("X-AppTP-Token", API_TOKEN)
                    .get()
                    .build()
                client.newCall(req).execute().use { r ->
                    if (r.isSuccessful) {
                        val txt = r.body?.string() ?: "{}"
                        // Non-JSON text throws, which is caught below, leaving resp null and
                        // adminUi unchanged.
                        resp = JSONObject(txt)
                        mgr.adminUi = resp
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "GET /ui failed: ${e.message}")
            }
            // The callback always runs, with null on any failure or non-2xx reply.
            onReady?.let { cb -> main.post { cb(resp) } }
        }
    }

    // ---- internals ----
    private fun post(path: String, body: JSONObject, cb: ((JSONObject?) -> Unit)?) {
        executor.execute {
            var resp: JSONObject? = null
            try {
                val req = Request.Builder()
                    .url(API_BASE + path)
                    .header("X-AppTP-Token", API_TOKEN)
                    .post(body.toString().toRequestBody(jsonMedia))
                    .build()
                client.newCall(req).execute().use { r ->
                    if (r.isSuccessful) {
                        val txt = r.body?.string() ?: "{}"
                        resp = JSONObject(txt)
                    } else {
                        Log.w(TAG, "POST $path -> ${r.code}")
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "POST $path failed: ${e.message}")
            }
            // Receives null after a non-2xx reply, a network error or unparsable JSON.
            cb?.let { main.post { it(resp) } }
        }
    }
}
