// Stand-in, for tests and the start only: the WordPress site that the app asks for its config
// (ConfigRepository's API_ENDPOINT on the saved site URL), and that serves media and fonts from a
// folder. It holds no licence to give: a license object in its data is always answered locked.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class StubSite(
    /** The config JSON to answer; null answers 500. */
    @Volatile var config: String? = null,
    /** Served under /files/<name>. */
    @Volatile var files: File? = null,
) {
    /** Sends files chunked and drops the connection halfway, as a failing network does. */
    @Volatile var cutFiles = false

    /** "host path?query" of every request, in order. */
    val requests = CopyOnWriteArrayList<String>()

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += "${exchange.requestHeaders.getFirst("Host")?.substringBefore(':')} ${exchange.requestURI}"
        val file = files?.let { File(it, path.removePrefix("/files/")) }
        when {
            path == CONFIG_PATH -> {
                val body = config ?: return exchange.reply(500, ByteArray(0))
                val license = JSONObject(body).optJSONObject("license")
                val answer = license?.let { JSONObject(body).put("license", it.put("locked", true)).toString() } ?: body
                exchange.reply(200, answer.toByteArray())
            }
            path.startsWith("/files/") && file != null && file.isFile && cutFiles -> {
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.apply { write(file.readBytes(), 0, file.length().toInt() / 2); flush() }
                throw IOException("connection dropped")
            }
            path.startsWith("/files/") && file != null && file.isFile ->
                exchange.reply(200, file.readBytes(), TYPES[file.extension] ?: "application/octet-stream")
            else -> exchange.reply(404, ByteArray(0))
        }
    }

    companion object {
        const val CONFIG_PATH = "/wp-json/apppash-webview/v1/config"
        private val TYPES = mapOf("png" to "image/png", "gif" to "image/gif", "mp4" to "video/mp4", "ttf" to "font/ttf")
    }
}
