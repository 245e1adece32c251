package com.britevik.outbound

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Starts the replacements in stubs/, creates OUTboundApplication and launches MainActivity under
 * Robolectric as its host would, prints the text of the screen it shows, and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    companion object {
        @BeforeClass @JvmStatic
        fun stubs() = AppHarness.startStubs()
    }

    @Test
    fun start() {
        val activity = AppHarness.launch().get()
        // Lets the first screen settle: settings load and the session restore run against the stubs.
        AppHarness.waitUntil("the first screen") { AppHarness.texts().isNotEmpty() }
        AppHarness.idle(30)
        println("Screen text:")
        AppHarness.texts().forEach { println("  $it") }

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(System.getProperty("start.screenshot", "target/start-screen.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
