package com.lorderen.trial

import android.content.Context
import com.lorderen.BuildConfig
import java.util.UUID
import org.json.JSONObject

/**
 * The timed trial on this install, kept in SharedPreferences so that a restart keeps it: the
 * profile, the test window, the portal session and the promo dialog policy.
 */
class TrialManager(context: Context) {
    private val prefs = context.getSharedPreferences("trial_prefs", Context.MODE_PRIVATE)

    val deviceId: String
        get() = prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }

    var profile: TrialProfile?
        get() = prefs.getString("profile", null)?.let {
            val json = JSONObject(it)
            TrialProfile(json.getString("domain"), json.getString("first_name"), json.getString("last_name"),
                json.getString("email"), json.getString("phone"))
        }
        set(value) {
            prefs.edit().putString("profile", value?.let { profileJson(it).toString() }).apply()
        }

    var adminUi: JSONObject?
        get() = prefs.getString("admin_ui", null)?.let { JSONObject(it) }
        set(value) { prefs.edit().putString("admin_ui", value?.toString()).apply() }

    var sessionId: String
        get() = prefs.getString("session_id", "") ?: ""
        set(value) { prefs.edit().putString("session_id", value).apply() }

    var durationMin: Int
        get() = prefs.getInt("duration_min", BuildConfig.TRIAL_MINUTES)
        set(value) { prefs.edit().putInt("duration_min", value).apply() }

    val sessionStartAt: Long
        get() = prefs.getLong("session_start_at", 0L)

    /** Keeps the profile and opens the test window and a new session now. */
    fun startTest(profile: TrialProfile) {
        this.profile = profile
        val now = System.currentTimeMillis()
        prefs.edit()
            .putLong("test_start_at", now)
            .putBoolean("expired", false)
            .putLong("session_start_at", now)
            .putString("session_id", "")
            .apply()
    }

    /** "gate" before any test, "testing" inside its window, "expired" after it. */
    fun phase(): String = when {
        !prefs.contains("test_start_at") -> "gate"
        remainingMs() > 0L -> "testing"
        else -> "expired"
    }

    fun isInTestingWindow(): Boolean = phase() == "testing"

    /** Never below 0; a clock set back before the start counts as the window's end. */
    fun remainingMs(): Long {
        val startAt = prefs.getLong("test_start_at", 0L)
        val now = System.currentTimeMillis()
        if (prefs.getBoolean("expired", false) || startAt == 0L || now < startAt) return 0L
        return (startAt + durationMin * 60_000L - now).coerceAtLeast(0L)
    }

    fun expireNow() {
        prefs.edit().putBoolean("expired", true).apply()
    }

    /** The body of /session/start. */
    fun sessionPayload(profile: TrialProfile): JSONObject =
        profileJson(profile).put("device_id", deviceId)

    /**
     * "always" shows each time; "once" once per dialog version on this install; any other policy
     * once per version in each test.
     */
    fun shouldShowDialog(policy: String, version: String): Boolean {
        if (policy == "always") return true
        val key = if (policy == "once") "dialog_once_$version" else "dialog_test_$version"
        if (prefs.getBoolean(key, false)) return false
        prefs.edit().putBoolean(key, true).apply()
        return true
    }

    /** Forgets which dialogs this test has shown. */
    fun resetDialogPolicy() {
        val editor = prefs.edit()
        prefs.all.keys.filter { it.startsWith("dialog_test_") }.forEach { editor.remove(it) }
        editor.apply()
    }

    private fun profileJson(p: TrialProfile) = JSONObject()
        .put("domain", p.domain)
        .put("first_name", p.firstName)
        .put("last_name", p.lastName)
        .put("email", p.email)
        .put("phone", p.phone)
}
