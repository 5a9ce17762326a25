// Stand-in, for tests and the start only: the trial portal (AdminApi.API_BASE). It opens, beats and
// ends sessions and answers the settings and dialog from its data, and keeps what it was sent.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Strips BASE from the path; apart from GET /ui, each route needs a JSON body (else 400), and
 * unknown routes give 404. A start missing any of six fields answers ok false but still counts
 * toward the next id, s<n>. Beats expire once used_ms reaches durationMin minutes.
 */
class StubPortal(
    @Volatile var durationMin: Int = 15,
    @Volatile var settings: JSONObject = JSONObject(),
    @Volatile var dialog: JSONObject? = null,
    @Volatile var dialogVersion: String = "v1",
    /** Answered once, on the next beat. */
    @Volatile var pendingMessage: JSONObject? = null,
) {
    val starts = CopyOnWriteArrayList<JSONObject>()
    val beats = CopyOnWriteArrayList<JSONObject>()
    val ends = CopyOnWriteArrayList<JSONObject>()
    /** The query of each GET /ui. */
    val uiQueries = CopyOnWriteArrayList<String>()
    /** Open sessions, by id. */
    val sessions: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun handle(exchange: HttpExchange) {
        val route = exchange.requestURI.path.removePrefix(BASE)
        if (exchange.requestMethod == "GET" && route == "/ui") {
            uiQueries += exchange.requestURI.query.orEmpty()
            return exchange.reply(200, ui().toString().toByteArray())
        }
        val body = runCatching { JSONObject(exchange.requestBody.readBytes().decodeToString()) }.getOrNull()
            ?: return exchange.reply(400, ByteArray(0))
        val answer = when (route) {
            "/session/start" -> start(body)
            "/session/beat" -> beat(body)
            "/session/end" -> JSONObject().put("ok", sessions.remove(body.optString("session_id"))).also { ends += body }
            else -> return exchange.reply(404, ByteArray(0))
        }
        exchange.reply(200, answer.toString().toByteArray())
    }

    private fun ui() = JSONObject().put("settings", settings).put("dialog", dialog).put("dialog_version", dialogVersion)

    private fun start(body: JSONObject): JSONObject {
        starts += body
        val complete = listOf("device_id", "domain", "first_name", "last_name", "email", "phone").all { body.optString(it).isNotBlank() }
        if (!complete) return JSONObject().put("ok", false)
        val id = "s${starts.size}"
        sessions += id
        return ui().put("ok", true).put("session_id", id).put("duration_min", durationMin)
    }

    private fun beat(body: JSONObject): JSONObject {
        beats += body
        val answer = JSONObject().put("duration_min", durationMin)
            .put("expired", body.optLong("used_ms") >= durationMin * 60_000L)
        pendingMessage?.let { answer.put("message", it); pendingMessage = null }
        return answer
    }

    companion object {
        const val BASE = "/wp-json/portal-test/v1"
    }
}
