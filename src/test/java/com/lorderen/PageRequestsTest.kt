/*
 * Checks how the WebChromeClient answers the page's file chooser, camera and microphone, and
 * location requests. When allowed, each request goes through an activity launcher: a chooser
 * started for a result, or a runtime permission request. The test answers these itself with
 * receiveResult and onRequestPermissionsResult, then checks what reached the page's callbacks.
 * When the config disables a permission, the callback must be answered at once and nothing must be
 * launched.
 */
package com.lorderen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 11: the page's file chooser, camera, microphone and location requests. */
@RunWith(RobolectricTestRunner::class)
class PageRequestsTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Records the page's answer: grant stores the granted resources and deny stores an empty list,
     * while null means it was never answered.
     */
    private class Request(private val asked: Array<String>) : PermissionRequest() {
        var answer: List<String>? = null
        override fun getOrigin(): Uri = Uri.parse("https://mysite.example/")
        override fun getResources() = asked
        override fun grant(resources: Array<String>) { answer = resources.toList() }
        override fun deny() { answer = emptyList() }
    }

    private val cameraAndMic = arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)

    @Test fun requestsAreAnsweredThroughTheLaunchers() {
        val scenario = rule.openWebPage()
        var files: Array<Uri>? = null
        val request = Request(cameraAndMic)
        var location: Pair<String?, Boolean>? = null
        scenario.onActivity { activity ->
            val web = activity.webView()
            val chrome = shadowOf(web).webChromeClient
            // Returning true means the app keeps the callback and must call it later itself.
            assertTrue(chrome.onShowFileChooser(web, ValueCallback { files = it }, null))
            val chooser = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
            // The result is fed back to the activity, which must pass the chosen content URI to
            // the ValueCallback.
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/1")))

            chrome.onPermissionRequest(request)
            val asked = shadowOf(activity).lastRequestedPermission
            // The two WebView resources map, in the same order, to the CAMERA and RECORD_AUDIO
            // runtime permissions.
            assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions)
            // Both granted, so the page is expected to get both resources back.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))

            chrome.onGeolocationPermissionsShowPrompt("https://mysite.example", GeolocationPermissions.Callback { origin, allow, _ -> location = origin to allow })
            val where = shadowOf(activity).lastRequestedPermission
            // Location asks for fine location first.
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, where.requestedPermissions[0])
            // Every location permission denied, so the page's location callback must receive
            // false.
            activity.onRequestPermissionsResult(where.requestCode, where.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        }
        // Answers posted to the main thread run here, before the checks outside onActivity.
        rule.waitForIdle()
        assertEquals(listOf(Uri.parse("content://files/1")), files?.toList())
        assertEquals(cameraAndMic.toList(), request.answer)
        // The origin reaches the callback unchanged together with the refusal.
        assertEquals("https://mysite.example" to false, location)
    }

    @Test fun disabledPermissionsAreDeniedAtOnce() {
        // Storage, camera and location are switched off in the served config.
        stands.site.config = """{"webview_url":"https://mysite.example/","permissions":{"storage_enabled":false,
            "camera_enabled":false,"location_enabled":false}}"""
        val scenario = rule.openWebPage()
        scenario.onActivity { activity ->
            val web = activity.webView()
            val chrome = shadowOf(web).webChromeClient
            // It starts as an empty array rather than null, so the null seen afterwards proves the
            // callback was called.
            var files: Array<Uri>? = arrayOf()
            // Answered here, so the WebView must not answer it again.
            assertTrue(chrome.onShowFileChooser(web, ValueCallback { files = it }, null))
            assertEquals(null, files)
            val camera = Request(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
            chrome.onPermissionRequest(camera)
            // An empty answer means deny was called.
            assertEquals(emptyList<String>(), camera.answer)
            var allowed: Boolean? = null
            chrome.onGeolocationPermissionsShowPrompt("https://mysite.example", GeolocationPermissions.Callback { _, allow, _ -> allowed = allow })
            assertEquals(false, allowed)
            // Nothing is launched and no permission is asked for when the switches are off.
            assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
            assertEquals(null, shadowOf(activity).lastRequestedPermission)
        }
    }
}
