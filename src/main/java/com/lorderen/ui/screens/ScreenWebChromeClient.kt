/*
 * Connects WebView chrome events to Compose state and to Android permission and file-picker
 * launchers. Load progress is copied into webProgress. From 70 percent on it triggers style and
 * script injection, and at 100 it clears isLoadingPage. The file chooser, geolocation and camera
 * or microphone requests are each gated by a flag in config.permissions. When a request is
 * allowed, the WebView's callback or request is stored in a MutableState before a launcher starts.
 * When it is refused, it is answered at once with null, a false grant or deny(). Geolocation and
 * media requests share multiPermissionLauncher.
 */
package com.lorderen.ui.screens

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.lorderen.data.AppConfig

/**
 * Holds no state of its own: every MutableState and launcher comes from the caller, and this class
 * only writes to them.
 */
internal class ScreenWebChromeClient(
    private val webView: WebView,
    private val config: AppConfig,
    private val webProgress: MutableState<Int>,
    private val isLoadingPage: MutableState<Boolean>,
    private val fileChooserLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val currentFilePathCallback: MutableState<ValueCallback<Array<Uri>>?>,
    private val multiPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val pendingGeolocationCallback: MutableState<GeolocationPermissions.Callback?>,
    private val pendingGeolocationOrigin: MutableState<String?>,
    private val pendingPermissionRequest: MutableState<PermissionRequest?>
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        webProgress.value = newProgress
        // Inject custom styles and scripts before the page has fully loaded
        if (newProgress >= 70) {
            // This runs on every progress report at or above 70, so one load can inject several
            // times, for example at 70, 85 and 100. The constructor's webView stands in when view
            // is null.
            injectCustomStylesAndScripts(view ?: webView, config)
        }
        if (newProgress >= 100) {
            // ScreenWebViewClient.onPageFinished also clears this flag, so whichever of the two
            // fires first ends the loading state.
            isLoadingPage.value = false
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        if (!config.permissions.storageEnabled) {
            // Answered with null so the page is not left waiting on a chooser that never opens; true
            // tells the WebView that the callback is answered.
            filePathCallback?.onReceiveValue(null)
            return true
        }

        // The callback is stored before launching so the picker's result can reach it. It is
        // cleared again if the launch throws.
        currentFilePathCallback.value = filePathCallback
        // The WebView's own intent carries the page's accept types. Without params, a generic
        // picker is built that accepts any openable file type.
        val intent = fileChooserParams?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        // Every branch returns true. On failure, the callback gets null and the stored reference
        // is dropped so no stale callback stays in shared state.
        return try {
            fileChooserLauncher.launch(intent)
            true
        } catch (e: Exception) {
            filePathCallback?.onReceiveValue(null)
            currentFilePathCallback.value = null
            true
        }
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        if (config.permissions.locationEnabled) {
            pendingGeolocationCallback.value = callback
            pendingGeolocationOrigin.value = origin
            // Fine and coarse location are requested together in one launch. The stored callback
            // and origin are already set by the time a result can come back.
            multiPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            // The arguments mean allow=false and retain=false, so the WebView does not remember
            // the refusal and will ask again on the next request.
            callback?.invoke(origin, false, false)
        }
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request == null) return
        // A null resources array ends the call without granting or denying the request.
        val resources = request.resources ?: return
        
        val permissionsToRequest = mutableListOf<String>()
        var hasVideo = false
        var hasAudio = false
        
        // Only video and audio capture are checked. A request for other resources alone leaves
        // both flags false and is denied below.
        for (res in resources) {
            if (res == PermissionRequest.RESOURCE_VIDEO_CAPTURE) hasVideo = true
            if (res == PermissionRequest.RESOURCE_AUDIO_CAPTURE) hasAudio = true
        }
        
        // For example, a video-and-audio request with only cameraEnabled set asks for CAMERA
        // alone, yet the whole request is still stored as pending.
        if (hasVideo && config.permissions.cameraEnabled) {
            permissionsToRequest.add(Manifest.permission.CAMERA)
        }
        if (hasAudio && config.permissions.microphoneEnabled) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO)
        }
        
        if (permissionsToRequest.isNotEmpty()) {
            pendingPermissionRequest.value = request
            multiPermissionLauncher.launch(permissionsToRequest.toTypedArray())
        } else {
            // deny() answers the page immediately when no requested resource is also enabled in
            // config.
            request.deny()
        }
    }
}
