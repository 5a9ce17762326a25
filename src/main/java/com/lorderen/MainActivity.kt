/*
 * Runs the app's single activity, which reads configuration from ConfigRepository, may preload a
 * WebView, and uses Compose to pick one screen at a time in a fixed priority order: license lock,
 * demo gate, demo expiry screen, VPN dialog, then the splash → intro → web view sequence. Config
 * changes reach the window through keyed effects that set screen-capture blocking, status bar
 * color, immersive mode and orientation. When demo hooks are available, a phase string drives
 * polling timers that send the user back to the gate once the remaining time runs out.
 */
package com.lorderen

import android.content.Context
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.lorderen.data.ConfigRepository
import com.lorderen.demo.createDemoHooks
import com.lorderen.license.AppLicenseLockScreen
import com.lorderen.license.LicenseGate
import com.lorderen.ui.components.VpnBlockerDialog
import com.lorderen.ui.components.rememberColor
import com.lorderen.ui.screens.IntroScreen
import com.lorderen.ui.screens.SplashScreen
import com.lorderen.ui.screens.WebViewScreen
import com.lorderen.ui.screens.configureWebViewSettings
import com.lorderen.ui.theme.MyApplicationTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before setContent runs, so the composition can use it freely; reading
     * it before that throws UninitializedPropertyAccessException.
     */
    lateinit var configRepository: ConfigRepository
    /**
     * Created at most once by setupPreloadedWebView. It stays null when preloading is off, the URL
     * is blank or the demo gate blocks it, and WebViewScreen then receives null.
     */
    internal var preloadedWebView: WebView? = null

    /**
     * Built on first access, which happens inside onCreate, so applicationContext is already
     * attached by then.
     */
    internal val demoHooks by lazy { createDemoHooks(applicationContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        configRepository = ConfigRepository(applicationContext)
        // This is the synchronous current value, read before the remote fetch below finishes, so
        // the first preload decision uses whatever the repository holds at startup.
        val initialConfig = configRepository.configState.value
        // Demo kapısı profilsiz bekliyorsa WebView önceden yüklenmez.
        val isDemoActive = demoHooks.available && demoHooks.profile() == null
        if (initialConfig.splash.preloadWebview && !isDemoActive)
            setupPreloadedWebView(initialConfig.webviewUrl, initialConfig.displayMode, initialConfig.cacheMode)
        // The fetch runs concurrently on the lifecycle scope. Its result reaches the UI only
        // through configState, which the effects below are keyed on.
        lifecycleScopeLaunch {
            configRepository.fetchRemoteConfig()
        }

        setContent {
            val configState = configRepository.configState.collectAsStateWithLifecycle()
            val scope = rememberCoroutineScope()

            // Keyed on the flag, so the window flag is toggled only when the setting changes;
            // FLAG_SECURE blocks screenshots and screen recording of this window.
            LaunchedEffect(configState.value.screenshotDisabled) {
                if (configState.value.screenshotDisabled) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                else window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
            val statusBarColor = rememberColor(configState.value.statusBarColor)
            // Keyed on the raw config value and not on the computed color, so the bar is recolored
            // only when that setting changes.
            LaunchedEffect(configState.value.statusBarColor) { window.statusBarColor = statusBarColor.toArgb() }

            // Demo akışı: gate → testing → gate/expired.
            val hooks = demoHooks
            // Held in remember, so it survives recomposition but resets with the activity. "run"
            // matches none of the demo branches, which leaves the normal flow in charge.
            val demoPhase = remember { mutableStateOf(if (hooks.available) hooks.initialPhase() else "run") }
            var demoState by demoPhase
            val demoShowAutoPromo = remember { mutableStateOf(false) }
            // Seeded once here and refreshed afterward only by the 2-second loop below.
            val demoClockMs = remember { mutableStateOf(hooks.remainingMs()) }
            // These effects stay in the composition only while the phase is "testing". Leaving
            // that phase cancels their loops, and coming back starts them again because they are
            // keyed on Unit.
            if (hooks.available && demoState == "testing") {
                LaunchedEffect(Unit) {
                    while (isActive) {
                        // Polls every 2 s. For example, 3,500 ms remaining drops to 1,500 after
                        // one tick and to 0 or below after the next, which moves the phase to
                        // "gate".
                        delay(2_000)
                        demoClockMs.value = hooks.remainingMs()
                        if (demoClockMs.value <= 0L) { demoState = "gate"; break }
                    }
                }
                LaunchedEffect(Unit) {
                    while (isActive) {
                        // A second, slower watcher every 10 s also hides the auto-promo dialog
                        // before returning to the gate, so the dialog cannot carry over into the
                        // gate screen.
                        delay(10_000)
                        if (hooks.remainingMs() <= 0L) { demoShowAutoPromo.value = false; demoState = "gate"; break }
                    }
                }
                LaunchedEffect(Unit) { runDemoPromoLoop(hooks, demoShowAutoPromo, demoPhase) }
                LaunchedEffect(Unit) { checkAutoPromo(hooks, demoPhase, demoShowAutoPromo) }
            }
            // Clears the promo flag whenever the phase is anything but "testing", so a stale true
            // cannot pop the dialog at the start of the next test.
            LaunchedEffect(hooks.available, demoState) {
                if (hooks.available && demoState != "testing") demoShowAutoPromo.value = false
            }

            var screenState by remember { mutableStateOf<ScreenState>(ScreenState.Splash) }

            val splashFullscreen = configState.value.splash.fullscreen
            val introFullscreen = configState.value.intro.fullscreen
            // Splash and intro follow their own fullscreen flags. Every other screen uses the
            // global flag but keeps the system bars visible in the "gate" and "expired" demo
            // phases.
            LaunchedEffect(configState.value.fullscreenEnabled, splashFullscreen, introFullscreen, screenState, demoState) {
                val fullscreenEnabled = configState.value.fullscreenEnabled
                val enableImmersive = when (screenState) {
                    is ScreenState.Splash -> splashFullscreen
                    is ScreenState.Intro -> introFullscreen
                    else -> fullscreenEnabled && demoState != "gate" && demoState != "expired"
                }
                val wic = WindowCompat.getInsetsController(window, window.decorView)
                if (enableImmersive) {
                    wic.apply {
                        hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
                        // In immersive mode, hidden bars reappear only briefly after a swipe from
                        // the edge.
                        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } else {
                    wic.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
                }
            }

            LaunchedEffect(configState.value.orientationLock) {
                // Any value other than "portrait" or "landscape" leaves the orientation to the
                // system.
                requestedOrientation = when (configState.value.orientationLock) {
                    "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }

            // Checked once when first remembered and re-checked only through the VPN dialog's
            // retry callback.
            var vpnIsActive by remember { mutableStateOf(isVpnActive()) }
            var vpnDismissed by remember { mutableStateOf(false) }

            // Re-runs when the URL, display mode or demo phase changes, but setupPreloadedWebView
            // does nothing once a WebView exists, so a later URL change does not reload it.
            LaunchedEffect(configState.value.splash.preloadWebview, configState.value.webviewUrl, configState.value.displayMode, demoState) {
                // Same rule as in onCreate: the web view is not preloaded while the demo gate is
                // showing.
                val demoLockedGate = demoHooks.available && demoState == "gate"
                if (configState.value.splash.preloadWebview && !demoLockedGate)
                    setupPreloadedWebView(configState.value.webviewUrl, configState.value.displayMode, configState.value.cacheMode)
            }

            val licenseGate = remember { LicenseGate(applicationContext) }
            // Starts from the stored lock state, then every new config value is revalidated and
            // the callback updates the lock.
            var licenseLocked by remember { mutableStateOf(licenseGate.isLocked()) }
            LaunchedEffect(configState.value) {
                licenseGate.revalidate(configState.value) { licenseLocked = it }
            }
            // The background tick runs only while locked. Unlocking removes this effect and
            // cancels it, and locking again starts a new tick.
            if (licenseLocked) {
                LaunchedEffect(Unit) {
                    licenseGate.startBackgroundTick(lifecycle) { licenseLocked = it }
                }
            }

            MyApplicationTheme(configState.value, false, false) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = rememberColor(configState.value.splash.backgroundColor, Color.White)
                ) {
                    val c = configState.value

                    // The branch order sets priority: the license lock hides everything, the demo
                    // gate and expiry screens hide the VPN dialog, and the VPN dialog hides the
                    // normal flow.
                    if (licenseLocked) {
                        AppLicenseLockScreen(c) { scope.launch { configRepository.fetchRemoteConfig() } }
                    } else if (hooks.available && demoState == "gate") {
                        hooks.Gate(
                            hooks.profile(),
                            { demoState = "expired" },
                            { profile ->
                                hooks.startTest(profile)
                                // The trial site is applied before the fetch is launched, and the
                                // phase becomes "testing" before it, which brings the timer
                                // effects above into the composition.
                                hooks.resetPolicy()
                                // Yeni denemede tanıtım yeniden gösterilsin.
                                getSharedPreferences("apppash_config_prefs", Context.MODE_PRIVATE).edit().remove("intro_shown_once").apply()
                                configRepository.applyTrialSite(profile.domain)
                                demoState = "testing"
                                scope.launch { configRepository.fetchRemoteConfig() }
                                // When consumeAutoPromo accepts a session result, the pending
                                // message is cleared and the promo dialog is flagged; it can
                                // appear only while the phase is "testing".
                                hooks.startRemoteSession(profile) { sr ->
                                    if (hooks.consumeAutoPromo(sr)) {
                                        hooks.pendingMessage = null
                                        demoShowAutoPromo.value = true
                                    }
                                }
                            }
                        )
                    } else if (hooks.available && demoState == "expired") {
                        // Completing the expiry intro forces expiry and returns to the gate, so
                        // the user cannot get back into testing from here without the gate.
                        hooks.Intro {
                            hooks.expireNow()
                            demoState = "gate"
                        }
                    } else if (c.vpnDialog.enabled && vpnIsActive && !vpnDismissed) {
                        // Retry re-reads the VPN state; dismissing hides the dialog for the rest
                        // of this composition even if the VPN stays active.
                        VpnBlockerDialog(c.vpnDialog, { vpnIsActive = isVpnActive() }, { vpnDismissed = true })
                    } else {
                        when (screenState) {
                            is ScreenState.Splash -> SplashScreen(config = c) {
                                // Read from the same preferences file and key that starting a demo
                                // test clears, so the intro shows again after a new trial.
                                val introShown = getSharedPreferences("apppash_config_prefs", Context.MODE_PRIVATE).getBoolean("intro_shown_once", false)
                                screenState = if (c.intro.enabled && !introShown) ScreenState.Intro else ScreenState.WebView
                            }
                            is ScreenState.Intro -> IntroScreen(config = c) { screenState = ScreenState.WebView }
                            is ScreenState.WebView -> WebViewScreen(config = c, view = preloadedWebView) { finish() }
                        }
                        // Demo çip + otomatik duyuru (yalnız demo testi sürerken).
                        if (hooks.available && demoState == "testing") {
                            // Ending from the chip both expires the trial and ends the remote
                            // session before returning to the gate.
                            hooks.Chip(demoClockMs.value) {
                                hooks.expireNow()
                                hooks.endSession()
                                demoState = "gate"
                            }
                            if (demoShowAutoPromo.value) {
                                hooks.Dialog { demoShowAutoPromo.value = false }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Guarded so only one WebView is ever created, and a blank URL creates none. Settings are
     * applied before loadUrl so the first load already uses them, and the view uses this activity
     * as its context.
     */
    internal fun setupPreloadedWebView(url: String, displayMode: String, cacheMode: String = "normal") {
        if (preloadedWebView == null && url.isNotBlank()) {
            preloadedWebView = WebView(this).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundColor(android.graphics.Color.WHITE)
                configureWebViewSettings(this, displayMode, cacheMode)
                loadUrl(url)
            }
        }
    }

    /**
     * Work launched here is cancelled when the activity is destroyed.
     */
    private fun lifecycleScopeLaunch(block: suspend () -> Unit) {
        lifecycleScope.launch { block() }
    }

    /**
     * Returns true only when the active network reports VPN transport. No active network, missing
     * capabilities or any thrown exception all give false.
     */
    private fun isVpnActive(): Boolean {
        return try {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = cm.activeNetwork?.let(cm::getNetworkCapabilities)
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
        } catch (e: Exception) { false }
    }
}
