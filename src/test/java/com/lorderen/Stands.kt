package com.lorderen

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import stubs.StubPortal
import stubs.StubServer
import stubs.StubSite

/** Starts the stand-in site, serving src/test/site, and portal (stubs/) around each test. */
class Stands(config: String? = """{"webview_url":"https://mysite.example/"}""") : ExternalResource() {
    val site = StubSite(config, java.io.File("src/test/site"))
    val portal = StubPortal()
    private var server: StubServer? = null

    override fun before() { server = StubServer(site, portal) }
    override fun after() { server?.close() }
}

val app: Context get() = ApplicationProvider.getApplicationContext()

fun prefs(name: String = "apppash_config_prefs"): SharedPreferences = app.getSharedPreferences(name, Context.MODE_PRIVATE)

fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

fun <T> ActivityScenario<MainActivity>.get(block: (MainActivity) -> T): T {
    var result: Result<T>? = null
    onActivity { result = runCatching { block(it) } }
    return result!!.getOrThrow()
}

/** The page's WebView, once the web screen shows. */
fun MainActivity.webView(): WebView = views(window.decorView).filterIsInstance<WebView>().single()

fun views(view: View): Sequence<View> = sequence {
    yield(view)
    if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
}

/** Fills the trial gate's form and starts a test. */
fun ComposeTestRule.passGate(
    domain: String = "mysite.example",
    firstName: String = "Sara",
    lastName: String = "Ahmadi",
    email: String = "sara@mysite.example",
    phone: String = "09121234567",
) {
    onNodeWithText("دامنه سایت").performTextInput(domain)
    onNodeWithText("نام").performTextInput(firstName)
    onNodeWithText("نام خانوادگی").performTextInput(lastName)
    onNodeWithText("ایمیل").performTextInput(email)
    onNodeWithText("شماره موبایل").performTextInput(phone)
    onNodeWithText("✅  ثبت اطلاعات و شروع تست اپ").performScrollTo().performClick()
    waitForIdle()
}

/** Waits until the config that the site sent is cached and applied. */
fun ComposeTestRule.awaitConfig() {
    await { prefs().getString("cached_config_json", null) != null }
    waitForIdle()
}

/** Starts a test through the gate, then restarts the app, which begins from the cached config. */
fun ComposeTestRule.restartInTest(): ActivityScenario<MainActivity> {
    launchApp().use { passGate(); awaitConfig() }
    return launchApp()
}

/** Past the splash with its default duration and exit. */
fun ComposeTestRule.skipSplash() = mainClock.advanceTimeBy(3_600)

fun ComposeTestRule.onAllNodesWithTextCount(text: String, substring: Boolean = false) =
    onAllNodes(androidx.compose.ui.test.hasText(text, substring)).fetchSemanticsNodes().size

/**
 * Waits for work of other threads (the stand-ins, IO): runs the main looper, frames included, until
 * the condition holds.
 */
fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(10_000) {
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
    condition()
}

/** Starts a test with the site's config, and goes past the splash to the web page. */
fun ComposeTestRule.openWebPage(): ActivityScenario<MainActivity> {
    val scenario = launchApp()
    passGate()
    awaitConfig()
    skipSplash()
    return scenario
}

/** A page request, as the WebView hands it to its client. */
fun pageRequest(url: String, mainFrame: Boolean = true) = object : android.webkit.WebResourceRequest {
    override fun getUrl(): android.net.Uri = android.net.Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders(): Map<String, String> = emptyMap()
}

/** The active network with these transports only (none: no network). */
fun network(vararg transports: Int) {
    val manager = app.getSystemService(android.net.ConnectivityManager::class.java)!!
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    transports.forEach { org.robolectric.Shadows.shadowOf(capabilities).addTransportType(it) }
    org.robolectric.Shadows.shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}
