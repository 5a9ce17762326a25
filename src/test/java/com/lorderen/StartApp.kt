package com.lorderen

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): runs MainActivity under Robolectric against the stand-ins, and saves what the
 * screen shows into target/: the trial gate, then the app a few seconds after its form.
 * Left out of `mvn verify`; run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0) val stands = Stands()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Test fun start() {
        val scenario = launchApp()
        rule.mainClock.advanceTimeBy(2_000)
        scenario.onActivity { it.saveScreen("start-gate.png") }
        rule.passGate()
        rule.mainClock.advanceTimeBy(1_500)
        scenario.onActivity { it.saveScreen("start-splash.png") }
        rule.mainClock.advanceTimeBy(5_000)
        scenario.onActivity { it.saveScreen("start-web.png") }
    }

    private fun MainActivity.saveScreen(name: String) {
        val view = window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/$name")
    }
}
