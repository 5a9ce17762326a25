/*
 * Reads the font the theme applies through the text layout of the loading label, and checks the
 * font_ files in filesDir. It runs first with no custom_font_url, then with one whose first
 * download is cut off and whose next succeeds.
 */
package com.lorderen

import android.util.Log
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontFamily
import com.lorderen.ui.theme.yekanFontFamily
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Job 18: the theme's font, bundled or from custom_font_url. */
@RunWith(RobolectricTestRunner::class)
class FontTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val served = File("src/main/res/font/yekan.ttf")

    /**
     * Collects the layout of the node with the loading text; single() fails unless there is
     * exactly one.
     */
    private fun themeFont(): FontFamily? {
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText("درحال بارگذاری...").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.single().layoutInput.style.fontFamily
    }

    /**
     * listFiles gives null when the directory cannot be listed, hence orEmpty.
     */
    private fun fontFiles() = app.filesDir.listFiles { f -> f.name.startsWith("font_") }.orEmpty().toList()

    @Test fun bundledFontWithoutACustomUrl() {
        launchApp()
        rule.passGate()
        rule.awaitConfig()
        rule.waitForIdle()
        assertEquals(yekanFontFamily, themeFont())
        assertEquals(emptyList<File>(), fontFiles())
    }

    @Test fun fontDownloadedFromCustomFontUrl() {
        // The stub site is given the directory that holds the bundled font file.
        stands.site.files = served.parentFile
        stands.site.config = """{"webview_url":"https://mysite.example/","custom_font_url":"https://mysite.example/files/yekan.ttf"}"""
        // A download cut off halfway leaves no file behind, so the next start fetches the font again.
        stands.site.cutFiles = true
        launchApp().use {
            rule.passGate()
            rule.awaitConfig()
            // Each download that was asked for has failed.
            fun failed() = ShadowLog.getLogsForTag("DynamicFontManager").count { it.type == Log.ERROR }
            // Waits until at least one error was logged and their number matches the font
            // requests, so no request succeeded.
            rule.await { failed() > 0 && failed() == stands.site.requests.count { it.endsWith("/files/yekan.ttf") } }
            assertEquals(emptyList<File>(), fontFiles())
        }
        stands.site.cutFiles = false
        launchApp()
        // On the next launch the theme must leave the bundled family, and exactly one cached file
        // must match the served bytes.
        rule.await { themeFont() != yekanFontFamily }
        assertArrayEquals(served.readBytes(), fontFiles().single().readBytes())
    }
}
