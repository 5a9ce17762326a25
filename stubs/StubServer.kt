// Stand-in, for tests and the start only: the HTTPS host on port 443 of this machine that answers
// for the names in stubs/hosts, with the site (StubSite) and the trial portal (StubPortal) behind
// it. Its certificate is made by android-prepare.sh and trusted through javax.net.ssl.trustStore.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StubServer(site: StubSite, portal: StubPortal) : Closeable {
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
        httpsConfigurator = HttpsConfigurator(sslContext())
        createContext(StubPortal.BASE) { portal.handle(it) }
        createContext("/") { site.handle(it) }
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        start()
    }

    override fun close() = server.stop(0)

    private fun sslContext(): SSLContext {
        val password = "stubpass".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(System.getProperty("stubs.keystore", "target/stubs/keystore.p12")).inputStream().use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }
}

internal fun HttpExchange.reply(status: Int, body: ByteArray, type: String = "application/json; charset=utf-8") {
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    responseBody.use { it.write(body) }
}
