/*
 * Shows a configured web page inside a Compose screen and handles the pieces around it:
 * pull-to-refresh, a page-load progress bar and optional loading overlay, a download banner, an
 * offline or error card, and back-press exit rules. WebViewScreen keeps all UI state in remembered
 * MutableState holders. The WebView clients, the download listener and the permission and
 * file-chooser launchers write to those holders, and the layout below reads them to decide what to
 * show. The WebView gets its settings, JavaScript bridge, download listener and clients through
 * effects keyed on the view or the config, and then the configured URL is loaded. The top-level
 * helpers apply WebView settings, test connectivity and inject configured CSS and JavaScript into
 * the current page.
 */
package com.lorderen.ui.screens

import android.app.DownloadManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lorderen.data.AppConfig
import com.lorderen.data.OfflineConfig
import com.lorderen.ui.components.AppLoadingIndicator
import com.lorderen.ui.components.ConfirmExitDialog
import com.lorderen.ui.components.MediaDecoder
import com.lorderen.ui.components.rememberColor

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

@Composable
fun WebViewScreen(
    config: AppConfig,
    view: WebView?,
    onExitConfirmed: () -> Unit
) {
    // Every side effect below, including toasts, DownloadManager, the connectivity check and the
    // JavaScript bridge, uses this composition context.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    val webviewUrl = config.webviewUrl
    val doubleTapExit = config.doubleTapExit
    val exitDialog = config.exitDialog
    val offlineScreen = config.offlineScreen

    // Connectivity is checked once, when the screen first composes. In this file it is checked
    // again only from the retry button, so a network that drops later does not flip this flag by
    // itself.
    val isOffline = remember { mutableStateOf(!isNetworkAvailable(context)) }
    val isLoadingPage = remember { mutableStateOf(true) }
    val webProgress = remember { mutableStateOf(0) }
    val pageLoadErrorOccurred = remember { mutableStateOf(false) }

    val downloadingFileName = remember { mutableStateOf<String?>(null) }
    // -1 means the total size is unknown. The banner then shows its unknown-size label and an
    // indeterminate bar instead of a percentage.
    val downloadProgressPercentage = remember { mutableStateOf<Int>(-1) }
    val isDownloading = remember { mutableStateOf(false) }

    // Holds the page's file-chooser callback between launching the system picker and receiving its
    // result, so the launcher below can answer the request that started it.
    val fileChooserCallback = remember { mutableStateOf<android.webkit.ValueCallback<Array<Uri>>?>(null) }
    // The permission request, or the geolocation callback and its origin, waits here until the
    // multi-permission launcher returns. The chrome client is given these holders so it can fill
    // them.
    val pendingPermissionRequest = remember { mutableStateOf<android.webkit.PermissionRequest?>(null) }
    val pendingGeolocationCallback = remember { mutableStateOf<android.webkit.GeolocationPermissions.Callback?>(null) }
    val pendingGeolocationOrigin = remember { mutableStateOf<String?>(null) }

    // Converts a picker result into the Uri array the page expects. Multi-select results arrive in
    // clipData and single picks in data. A cancelled pick, or an OK result with nothing selected,
    // is answered with null.
    val fileChooserLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->
        if (activityResult.resultCode == android.app.Activity.RESULT_OK) {
            val data = activityResult.data
            val clipData = data?.clipData
            val singleData = data?.data
            val resultUris: Array<Uri> = when {
                // Each ClipData item supplies one Uri. Picking three files gives an array of
                // three, in the order the picker returned them.
                clipData != null -> Array(clipData.itemCount) { clipData.getItemAt(it).uri }
                singleData != null -> arrayOf(singleData)
                else -> emptyArray()
            }
            fileChooserCallback.value?.onReceiveValue(if (resultUris.isNotEmpty()) resultUris else null)
        } else {
            fileChooserCallback.value?.onReceiveValue(null)
        }
        // Clearing the holder after answering means a later picker result cannot be delivered to a
        // callback that has already been answered.
        fileChooserCallback.value = null
    }

    // One launcher serves both web permission requests and geolocation prompts. Whichever is
    // pending receives the combined answer, and if both are pending they both get the same answer.
    val multiPermissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionsResult ->
        val allGranted = permissionsResult.isNotEmpty() && permissionsResult.values.all { it }
        pendingPermissionRequest.value?.let { req ->
            if (allGranted) { req.grant(req.resources) } else { req.deny() }
            pendingPermissionRequest.value = null
        }
        pendingGeolocationCallback.value?.let { callback ->
            callback.invoke(pendingGeolocationOrigin.value, allGranted, false)
            pendingGeolocationCallback.value = null
            pendingGeolocationOrigin.value = null
        }
    }

    val showExitDialog = remember { mutableStateOf(false) }
    // Time of the previous back press that fell through to the exit logic. 0 means there was none
    // yet.
    val lastBackPressTime = remember { mutableStateOf(0L) }

    // Host of the configured URL, recomputed only when the URL changes. It becomes null if the URL
    // has no host or parsing throws, and it is handed to the JavaScript bridge below.
    val trustedHost = remember(webviewUrl) {
        try { Uri.parse(webviewUrl).host } catch (e: Exception) { null }
    }

    // A WebView passed in by the caller is used as it is. Otherwise one is created once, full
    // size, and configured immediately.
    val webView = view ?: remember {
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            configureWebViewSettings(this, config.displayMode, config.cacheMode)
        }
    }
    // A WebView made here, not handed in, is destroyed when the screen leaves composition.
    DisposableEffect(webView) { onDispose { if (view == null) webView.destroy() } }

    // Registers the native bridge object under a fixed name. It runs again whenever the configured
    // host changes, so the bridge always receives the current host.
    LaunchedEffect(trustedHost) {
        webView.addJavascriptInterface(
            WebAppInterface(context, onExitConfirmed, WeakReference(webView), trustedHost),
            "AppPashNative"
        )
    }

    LaunchedEffect(webView) {
        // Page downloads are handed to the system DownloadManager instead of being loaded in the
        // WebView. The file is saved to the public Downloads folder, and a notification stays
        // visible until the download completes.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
            try {
                // URLUtil derives the name from Content-Disposition, the URL and the MIME type. If
                // the result is blank, a fixed fallback name is used.
                val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype).ifBlank { "downloaded_file" }
                val request = DownloadManager.Request(Uri.parse(url)).apply {
                    setMimeType(mimetype)
                    addRequestHeader("User-Agent", userAgent)
                    // DownloadManager sends its own request, outside the WebView, so the WebView's
                    // cookies and user agent are copied onto it. Without them, downloads that need
                    // a logged-in session could fail.
                    val cookies = CookieManager.getInstance().getCookie(url)
                    if (!cookies.isNullOrBlank()) { addRequestHeader("Cookie", cookies) }
                    setTitle(fileName)
                    setDescription("در حال دریافت فایل در پوشه دانلودها...")
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, fileName)
                    setAllowedOverMetered(true)
                    setAllowedOverRoaming(true)
                }
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // The id returned by enqueue identifies this download when progress is polled
                // below.
                val downloadId = downloadManager.enqueue(request)
                downloadingFileName.value = fileName
                isDownloading.value = true
                // The percentage is reset from -1 to 0 so the banner starts with a determinate
                // bar. The polling coroutine then updates the percentage and the downloading flag
                // it is given.
                downloadProgressPercentage.value = 0
                Toast.makeText(context, "دانلود فایل $fileName آغاز شد", Toast.LENGTH_SHORT).show()
                // The polling runs in the composition's coroutine scope, so it is cancelled if the
                // screen leaves composition.
                coroutineScope.launch {
                    downloadProgress(downloadId, downloadManager, context, fileName, downloadProgressPercentage, isDownloading)
                }
            } catch (e: Exception) {
                // Any failure while building or enqueueing the request, such as an unparsable URL,
                // is shown as a toast, and the download state is left unchanged.
                Toast.makeText(context, "خطا در شروع دانلود: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    LaunchedEffect(webView) {
        // The clients receive the same state holders the layout reads. This is how page-start,
        // progress and error events reach the progress bars, the overlay and the error card.
        webView.webViewClient = ScreenWebViewClient(
            isLoadingPage = isLoadingPage,
            pageLoadErrorOccurred = pageLoadErrorOccurred,
            webView = webView,
            config = config,
            context = context
        )
        // The chrome client also receives the launchers and the pending-request holders, so it can
        // open the file picker and the permission prompts handled above.
        webView.webChromeClient = ScreenWebChromeClient(
            webView = webView,
            config = config,
            webProgress = webProgress,
            isLoadingPage = isLoadingPage,
            fileChooserLauncher = fileChooserLauncher,
            currentFilePathCallback = fileChooserCallback,
            multiPermissionLauncher = multiPermissionLauncher,
            pendingGeolocationCallback = pendingGeolocationCallback,
            pendingGeolocationOrigin = pendingGeolocationOrigin,
            pendingPermissionRequest = pendingPermissionRequest
        )
    }

    // Loads the configured URL only when it is needed. If the WebView is empty, the URL loads. If
    // it already shows a page on the same host, it is left alone. Only a change of host triggers a
    // load. A blank URL loads nothing.
    LaunchedEffect(webviewUrl) {
        if (webviewUrl.isNotBlank()) {
            try {
                val currentUrl = webView.url
                if (currentUrl.isNullOrBlank()) {
                    webView.loadUrl(webviewUrl)
                } else {
                    val currentHost = Uri.parse(currentUrl).host.normalizeHost()
                    val configHost = Uri.parse(webviewUrl).host.normalizeHost()
                    if (currentHost != configHost) { webView.loadUrl(webviewUrl) }
                }
            } catch (e: Exception) { webView.loadUrl(webviewUrl) }
        }
    }

    // Runs on the first composition as well, so a WebView passed in by the caller also gets these
    // settings. It then runs again whenever the display mode changes.
    LaunchedEffect(config.displayMode) {
        configureWebViewSettings(webView, config.displayMode, config.cacheMode)
    }

    // Injects into whatever page is loaded at that moment, and again whenever the custom code
    // config changes.
    LaunchedEffect(config.customCode, config.customCss, config.customJs) {
        injectCustomStylesAndScripts(webView, config)
    }

    // Back first navigates the WebView's history. Only when there is no history left does it apply
    // the exit rules: double tap if enabled, otherwise the exit dialog if enabled, otherwise an
    // immediate exit. Double tap takes precedence over the dialog.
    BackHandler {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            if (doubleTapExit.enabled) {
                val currentTime = System.currentTimeMillis()
                // Example: a press at t=10000 ms shows the toast and records the time. A second
                // press at t=11500 ms is 1500 ms later, under 2000 ms, so the app exits. A second
                // press at t=12500 ms would restart the window instead.
                if (currentTime - lastBackPressTime.value < 2000L) {
                    onExitConfirmed()
                } else {
                    lastBackPressTime.value = currentTime
                    Toast.makeText(context, doubleTapExit.text, Toast.LENGTH_SHORT).show()
                }
            } else {
                if (exitDialog.enabled) { showExitDialog.value = true } else { onExitConfirmed() }
            }
        }
    }

    val statusBarPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navigationBarPadding: Dp = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // In fullscreen the content extends under the status bar. The navigation bar inset is always
    // kept at the bottom.
    val topPadding = if (!config.fullscreenEnabled) statusBarPadding else 0.dp
    val bottomPadding = navigationBarPadding

    val backgroundColor = rememberColor(config.splash.backgroundColor, Color.White)
    val fontFamily = MaterialTheme.typography.bodyMedium.fontFamily

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(top = topPadding, bottom = bottomPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // The web content is composed only while the device is online and no page error is
        // flagged. Otherwise the offline card takes its place, and the WebView, which is
        // remembered separately, survives until the content returns.
        if (!isOffline.value && !pageLoadErrorOccurred.value) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                AndroidView(
                    factory = { ctx ->
                        val swipeRefreshLayout = SwipeRefreshLayout(ctx).apply {
                            isEnabled = config.pullToRefresh
                            setOnRefreshListener { webView.reload() }
                            // A View can have only one parent. When this factory runs again after
                            // the content returns, the WebView is detached from its previous
                            // refresh layout before being added, so addView does not throw.
                            if (webView.parent != null) { (webView.parent as ViewGroup).removeView(webView) }
                            addView(webView)
                            // Pull-to-refresh is only allowed while the page is scrolled to the top
                            webView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                                isEnabled = config.pullToRefresh && scrollY == 0
                            }
                        }
                        swipeRefreshLayout
                    },
                    update = { swipeRefreshLayout ->
                        swipeRefreshLayout.isEnabled = config.pullToRefresh
                        swipeRefreshLayout.isRefreshing = isLoadingPage.value && !config.loading.showOnPageLoad
                    },
                    modifier = Modifier.fillMaxSize()
                )

                // Thin top bar that maps the 0 to 100 page progress to a fraction. For example, 45
                // becomes 0.45.
                if (isLoadingPage.value) {
                    LinearProgressIndicator(
                        progress = { webProgress.value / 100f },
                        modifier = Modifier.fillMaxWidth().height(3.dp).align(Alignment.TopCenter),
                        color = Color(0xFF0284C7),
                        trackColor = Color.Transparent
                    )
                }

                val showLoading = config.loading.showOnPageLoad && isLoadingPage.value
                AnimatedVisibility(
                    visible = showLoading,
                    modifier = Modifier.align(Alignment.Center),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // The overlay alpha is configured in percent and clamped. For example, 40
                    // becomes 0.4, and 150 is clamped to 100 and becomes 1.0.
                    val alpha = config.loading.overlayAlpha.coerceIn(0, 100) / 100f
                    val overlayBaseColor = rememberColor(config.loading.overlayColor, Color.White)
                    // When the overlay is disabled, the loading indicator is drawn directly over
                    // the page with no tinted backdrop.
                    val overlayModifier = if (config.loading.overlayEnabled) {
                        Modifier.fillMaxSize().background(overlayBaseColor.copy(alpha = alpha))
                    } else {
                        Modifier.fillMaxSize()
                    }
                    Box(modifier = overlayModifier, contentAlignment = Alignment.TopStart) {
                        AppLoadingIndicator(
                            loadingConfig = config.loading,
                            modifier = Modifier.fillMaxSize()
                        )
                        // A second progress bar is drawn inside the overlay, because the overlay
                        // would otherwise cover the thin bar above.
                        LinearProgressIndicator(
                            progress = { webProgress.value / 100f },
                            modifier = Modifier.fillMaxWidth().height(3.dp).align(Alignment.TopCenter),
                            color = rememberColor(config.loading.textColor, Color(0xFF0284C7)),
                            trackColor = Color.Transparent
                        )
                    }
                }

                // نوار دانلود
                AnimatedVisibility(
                    visible = isDownloading.value,
                    modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter).padding(horizontal = 12.dp, vertical = 8.dp),
                    enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
                ) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFF0F172A)),
                        elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                    ) {
                        // The value is read once per recomposition, and both the label and the bar
                        // choice below use it.
                        val percent = downloadProgressPercentage.value
                        Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                    Text(
                                        text = "⬇️",
                                        fontSize = 18.sp,
                                        modifier = Modifier.padding(end = 8.dp)
                                    )
                                    Column {
                                        Text(
                                            text = "درحال دریافت فایل...",
                                            color = Color(0xFF38BDF8),
                                            fontSize = 11.sp,
                                            fontWeight = FontWeight.Medium,
                                            fontFamily = fontFamily
                                        )
                                        Text(
                                            text = downloadingFileName.value ?: "فایل دانلودی",
                                            color = Color.White,
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.Bold,
                                            fontFamily = fontFamily,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    }
                                }
                                // A non-negative value is shown as a percent, for example 37%. -1
                                // shows the unknown-size label.
                                Text(
                                    text = if (percent >= 0) "${percent}%" else "حجم نامشخص",
                                    color = Color(0xFF38BDF8),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = fontFamily,
                                    modifier = Modifier.padding(start = 8.dp)
                                )
                            }

                            Spacer(modifier = Modifier.height(10.dp))

                            // نوار پیشرفت معین یا نامعین، بسته به مشخص بودن حجم
                            if (percent >= 0) {
                                // Determinate bar whose fraction is the percentage over 100.
                                LinearProgressIndicator(
                                    progress = { percent / 100f },
                                    modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                                    color = Color(0xFF0284C7),
                                    trackColor = Color(0xFF334155)
                                )
                            } else {
                                // Without a progress lambda, the indicator animates indefinitely.
                                LinearProgressIndicator(
                                    modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                                    color = Color(0xFF0284C7),
                                    trackColor = Color(0xFF334155)
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // Retry checks connectivity again, clears the page-error flag and reloads. If the
            // device is still offline, the card stays up, because the isOffline flag is still
            // true.
            OfflineErrorLayout(config = offlineScreen) {
                isOffline.value = !isNetworkAvailable(context)
                pageLoadErrorOccurred.value = false
                webView.reload()
            }
        }

        // The dialog is drawn last inside the Box, so it sits above both the web content and the
        // offline card.
        if (showExitDialog.value) {
            ConfirmExitDialog(
                config = config.exitDialog,
                onConfirm = {
                    showExitDialog.value = false
                    onExitConfirmed()
                },
                onDismiss = { showExitDialog.value = false }
            )
        }
    }
}

@Composable
fun OfflineErrorLayout(config: OfflineConfig, onRetry: () -> Unit) {
    // When the offline screen is disabled, nothing is drawn, so an offline or failed page leaves
    // only the screen background visible.
    if (!config.enabled) return

    val fontFamily = MaterialTheme.typography.bodyMedium.fontFamily
    val txtColor = rememberColor(config.textColor, Color(0xFF334155))

    // The match ignores case. Any value other than left or right, including an empty one, centers
    // the text.
    val textAlign = when(config.alignment.lowercase()) {
        "left" -> TextAlign.Left
        "right" -> TextAlign.Right
        else -> TextAlign.Center
    }

    // Both paddings come from one setting with different minimums. Example: a value of 10 gives 24
    // dp horizontally and 28 dp vertically, while 30 gives 30 dp for both.
    val padding = config.padding.coerceAtLeast(24).dp
    val innerPadding = config.padding.coerceAtLeast(28).dp

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The optional image fills the whole area behind the card. The card's 0.98 alpha lets
        // almost none of it show through the card itself.
        if (config.backgroundImageUrl.isNotBlank()) {
            MediaDecoder(
                url = config.backgroundImageUrl,
                type = "image",
                fit = "cover",
                modifier = Modifier.fillMaxSize()
            )
        }
        Card(
            modifier = Modifier.fillMaxWidth(0.92f).padding(vertical = 16.dp),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.98f)),
            elevation = CardDefaults.cardElevation(defaultElevation = 16.dp),
            border = BorderStroke(1.dp, Color(0xFFE2E8F0))
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = padding, vertical = innerPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.size(72.dp).background(Brush.linearGradient(listOf(Color(0xFFFEF3C7), Color(0xFFFDE68A))), RoundedCornerShape(22.dp)),
                    contentAlignment = Alignment.Center
                ) { Text(text = "📡", fontSize = 36.sp, fontFamily = fontFamily) }

                Spacer(modifier = Modifier.height(18.dp))

                Text(
                    text = "خطای اتصال به شبکه",
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF0F172A),
                    textAlign = TextAlign.Center,
                    fontFamily = fontFamily,
                    modifier = Modifier.padding(bottom = 10.dp)
                )

                Text(
                    text = config.text,
                    fontSize = config.textSize.sp,
                    color = txtColor,
                    textAlign = textAlign,
                    fontFamily = fontFamily,
                    lineHeight = 24.sp,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 18.dp)
                )

                Box(
                    modifier = Modifier.fillMaxWidth().background(Color(0xFFF8FAFC), RoundedCornerShape(18.dp)).padding(16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column {
                        Text(text = "💡 راهنمای برطرف‌سازی مشکل:", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Color(0xFF0284C7), fontFamily = fontFamily, modifier = Modifier.padding(bottom = 6.dp))
                        Text(text = "• اتصال وای‌فای یا دیتای موبایل خود را بررسی کنید.\n• در صورت روشن بودن فیلترشکن، آن را خاموش کنید.\n• سپس دکمه تلاش مجدد زیر را لمس نمایید.", fontSize = 12.sp, color = Color(0xFF475569), fontFamily = fontFamily, lineHeight = 22.sp)
                    }
                }

                Spacer(modifier = Modifier.height(22.dp))

                // The button only calls the retry action it is given. Everything that actually
                // happens on retry is decided by the caller.
                Button(
                    onClick = onRetry,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0284C7)),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp)
                ) {
                    Text(text = "تلاش مجدد برای اتصال", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Color.White, fontFamily = fontFamily)
                }
            }
        }
    }
}

/**
 * Applies the shared WebView settings. It is safe to call again on the same view, which happens on
 * creation and on each display mode change. JavaScript and DOM storage are enabled, file and
 * content access are turned off, and mixed content is blocked.
 */
fun configureWebViewSettings(webView: WebView, displayMode: String = "mobile", cache: String = "normal") {
    webView.setBackgroundColor(android.graphics.Color.WHITE)
    val settings = webView.settings
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.databaseEnabled = true
    settings.allowFileAccess = false
    settings.allowContentAccess = false
    settings.allowFileAccessFromFileURLs = false
    settings.allowUniversalAccessFromFileURLs = false
    settings.javaScriptCanOpenWindowsAutomatically = false
    settings.setSupportZoom(true)
    settings.builtInZoomControls = true
    settings.displayZoomControls = false
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { settings.safeBrowsingEnabled = true }
    // The cache setting matches case-insensitively. "none" never uses the cache, "pro" prefers
    // cached copies over the network, and any other value uses the default.
    settings.cacheMode = when (cache.lowercase()) {
        "none" -> WebSettings.LOAD_NO_CACHE
        "pro" -> WebSettings.LOAD_CACHE_ELSE_NETWORK
        else -> WebSettings.LOAD_DEFAULT
    }
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    // Desktop mode replaces the user agent with a fixed Windows desktop string that ends in the
    // app marker. The viewport settings are the same in both branches.
    if (displayMode.lowercase() == "desktop") {
        settings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/115.0.0.0 Safari/537.36 AppPashWebView/6.0.0"
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
    } else {
        // The desktop agent, left from an earlier desktop mode, gives way to the device's default.
        val currentUA = settings.userAgentString?.takeUnless { it.startsWith("Mozilla/5.0 (Windows NT") }
            ?: WebSettings.getDefaultUserAgent(webView.context)
        // The marker is appended only if it is missing, so repeated calls do not stack it. For
        // example, calling twice in mobile mode still leaves a single marker.
        if (!currentUA.contains("AppPashWebView")) { settings.userAgentString = "$currentUA AppPashWebView/6.0.0" }
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
    }
}

/**
 * Reports true only when the active network uses Wi-Fi, cellular or Ethernet transport. It does
 * not check whether that network actually reaches the internet, and a missing active network or
 * missing capabilities returns false.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork ?: return false
    val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
    return when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        else -> false
    }
}

/**
 * Builds one CSS block from the hide toggles and custom CSS, and one script from the custom
 * JavaScript, then evaluates each in the current page. A null WebView does nothing, and exceptions
 * are logged instead of thrown.
 */
fun injectCustomStylesAndScripts(webView: WebView?, config: AppConfig) {
    if (webView == null) return
    try {
        val cssBuilder = StringBuilder()
        if (config.customCode.hideHeader) {
            val selector = if (config.customCode.headerSelectors.isNotBlank()) config.customCode.headerSelectors else "header, #header, .site-header, .main-header, [role=\"banner\"], #masthead, .header-wrapper"
            // The configured selector list is inserted verbatim. When it is blank, a built-in list
            // of common header selectors is used.
            cssBuilder.append("$selector { display: none !important; }\n")
        }
        if (config.customCode.hideFooter) {
            val selector = if (config.customCode.footerSelectors.isNotBlank()) config.customCode.footerSelectors else "footer, #footer, .site-footer, .main-footer, [role=\"contentinfo\"], #colophon, .footer-wrapper"
            cssBuilder.append("$selector { display: none !important; }\n")
        }
        if (config.customCode.hideMenu) {
            val selector = if (config.customCode.menuSelectors.isNotBlank()) config.customCode.menuSelectors else "nav, #nav, .main-navigation, .site-navigation, #primary-menu, .mobile-menu, [role=\"navigation\"], .navbar, #menu"
            cssBuilder.append("$selector { display: none !important; }\n")
        }
        // Extra hide selectors are applied in addition to the header, footer and menu rules.
        if (config.customCode.customHideSelectors.isNotBlank()) { cssBuilder.append("${config.customCode.customHideSelectors} { display: none !important; }\n") }
        // The CSS from customCode takes precedence. The top-level customCss is used only when that
        // one is blank, never both.
        if (config.customCode.customCss.isNotBlank()) { cssBuilder.append("${config.customCode.customCss}\n") } else if (config.customCss.isNotBlank()) { cssBuilder.append("${config.customCss}\n") }
        val compiledCss = cssBuilder.toString().trim()
        if (compiledCss.isNotBlank()) {
            // The CSS travels as Base64 so quotes, backslashes and newlines cannot break the
            // JavaScript string literal. On the page side, atob, escape and decodeURIComponent
            // rebuild the UTF-8 text, which keeps non-ASCII characters intact.
            val cssBase64 = Base64.encodeToString(compiledCss.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            // The style element is found by a fixed id and updated in place, so repeated
            // injections replace the earlier CSS instead of adding more style tags.
            val injectCssJs = """
                (function() {
                    try {
                        var styleId = 'apppash-injected-custom-css';
                        var existingStyle = document.getElementById(styleId);
                        var cssContent = decodeURIComponent(escape(window.atob('$cssBase64')));
                        if (!existingStyle) {
                            var style = document.createElement('style');
                            style.id = styleId;
                            style.type = 'text/css';
                            style.innerHTML = cssContent;
                            (document.head || document.documentElement).appendChild(style);
                        } else {
                            existingStyle.innerHTML = cssContent;
                        }
                    } catch(e) { console.error('AppPash CSS Injection Error:', e); }
                })();
            """.trimIndent()
            webView.evaluateJavascript(injectCssJs, null)
        }
        // The same precedence applies as for CSS: the customCode script wins, and otherwise the
        // top-level customJs is used.
        val activeCustomJs = if (config.customCode.customJs.isNotBlank()) config.customCode.customJs else config.customJs
        if (activeCustomJs.isNotBlank()) {
            val jsBase64 = Base64.encodeToString(activeCustomJs.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            // Unlike the CSS, each call appends a new script element, so the script runs again on
            // every injection.
            val executeJs = """
                (function() {
                    try {
                        var scriptContent = decodeURIComponent(escape(window.atob('$jsBase64')));
                        var scriptEl = document.createElement('script');
                        scriptEl.type = 'text/javascript';
                        scriptEl.text = scriptContent;
                        (document.head || document.documentElement || document.body).appendChild(scriptEl);
                    } catch(e) { console.error('AppPash JS Execution Error:', e); }
                })();
            """.trimIndent()
            webView.evaluateJavascript(executeJs, null)
        }
    } catch (e: Exception) { Log.e("WebViewScreen", "Error injecting custom code: ${e.message}") }
}

// Lower-cased host without a leading "www."; a missing host counts as empty
private fun String?.normalizeHost(): String = (this ?: "").lowercase().removePrefix("www.")
private fun String?.isNullOrBlankText(): Boolean = this == null || trim().isEmpty()
