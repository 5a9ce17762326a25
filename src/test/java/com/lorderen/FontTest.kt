package com.lorderen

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

/** Job 18: the theme's font, bundled or from custom_font_url. */
@RunWith(RobolectricTestRunner::class)
class FontTest {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val served = File("src/main/res/font/yekan.ttf")

    private fun themeFont(): FontFamily? {
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText("درحال بارگذاری...").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.single().layoutInput.style.fontFamily
    }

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
        stands.site.files = served.parentFile
        stands.site.config = """{"webview_url":"https://mysite.example/","custom_font_url":"https://mysite.example/files/yekan.ttf"}"""
        launchApp()
        rule.passGate()
        rule.awaitConfig()
        rule.await { themeFont() != yekanFontFamily }
        assertArrayEquals(served.readBytes(), fontFiles().single().readBytes())
    }
}
