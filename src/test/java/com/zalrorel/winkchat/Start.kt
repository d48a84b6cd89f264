/*
 * Runs the app's start-up inside Robolectric and follows it from screen to screen. Each activity
 * is built through setup, and the intent it started, if any, gives the next one. The last screen
 * is drawn into a bitmap after the main looper idles.
 */
package com.zalrorel.winkchat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.zalrorel.winkchat.view.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start in Robolectric, its host (README: `mvn -B test -Dtest=Start`): the Application from the
 * manifest, the stand-in servers, then LaunchActivity and each screen it opens in turn. It prints the screen it
 * reached and saves a screenshot of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        AppTestHost.serve()
        var screen: Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        var next: Intent? = shadowOf(screen).nextStartedActivity
        // nextStartedActivity consumes each intent, so the loop ends only when a screen has
        // started nothing more.
        while (next != null) {
            // The class comes from the intent's component name, and the intent itself is passed so
            // the screen sees its extras.
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next).setup().get()
            next = shadowOf(screen).nextStartedActivity
        }
        // Pending main-thread work runs first, so the screen's last updates appear in the picture.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val view = screen.window.decorView
        // A view that is not laid out has zero size, which createBitmap rejects, so each side is
        // at least 1 pixel.
        val shot = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        val file = File("target/start-screen.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start reached ${screen.javaClass.name}; screenshot ${file.absolutePath}")
    }
}
