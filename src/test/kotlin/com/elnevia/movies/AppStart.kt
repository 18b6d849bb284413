package com.elnevia.movies

import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not a test: it runs only when named), see README "Start":
 * `mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * Robolectric makes the manifest's application (ElneViaApplication.onCreate); the stand-in server starts and the
 * app's settings point at it; then the app runs from its launcher intent (ElneViaSplashScreen) to the movies
 * dashboard, each activity it starts in turn, and a PNG of each screen goes to app/target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<ElneViaApplication>()
        val server = freshDevice(app)
        println("Stand-in server on ${server.baseUrl}")
        val dir = File(System.getProperty("user.dir")).resolveSibling("screens")
        var step = 0
        val dashboard = runToDashboard(app) { screen ->
            idleUntil(2) { false } // images and layout settle
            val png = savePng(screen, File(dir, "%02d-%s.png".format(++step, screen.javaClass.simpleName)))
            println("Screen $step ${screen.javaClass.simpleName}: ${png.path}")
        }
        println("Server actions: " + server.requests.mapNotNull { it.action })
        println(if (dashboard != null) "Reached the movies dashboard." else "Stopped before the movies dashboard.")
    }
}
