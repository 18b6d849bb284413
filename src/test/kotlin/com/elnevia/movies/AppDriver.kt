package com.elnevia.movies

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.elnevia.movies.standin.StandInHarness
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.ui.MoviesListScreen
import com.elnevia.movies.util.ElneViaUtility
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

// The host's side of a run: a fresh install online, the stand-in server, activities started as the app asks.

/** A fresh install on a device online (notifications allowed), pointed at the stand-in server, which starts afresh. */
fun freshDevice(app: Application): StandInServer {
    assumeRealmLoads()
    ElneViaUtility.defaultRealm().run { try { writeBlocking { deleteAll() } } finally { close() } }
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    goOnline(app)
    return StandInHarness.install(app).apply { reset() }
}

/** The host's network as a device online has it: connected, with internet, validated. */
fun goOnline(context: Context) {
    val cm = context.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Moves a Compose test rule's clock along with the looper's (a rule's clock drives the compositions made under it). */
var composeClock: ((Long) -> Unit)? = null

/** Runs the main looper in 50 ms steps (its clock moving with it) until [done] holds or [seconds] pass. */
fun idleUntil(seconds: Int = 20, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        if (System.currentTimeMillis() > end) return false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        composeClock?.invoke(50)
        Thread.sleep(20)
    }
    return true
}

/** Starts the activity [intent] names as the host does: created, started, resumed and visible. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> start(intent: Intent): ActivityController<T> {
    // Without a Compose test rule, frames come only as the clock moves (idleUntil), or a spinner's endless
    // animation never lets the looper idle; a rule holds such animations itself and needs frames as it idles.
    ShadowChoreographer.setPaused(composeClock == null)
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        .also { running += it }
}

private val running = mutableListOf<ActivityController<*>>()

/** Ends every activity [start] started, as the host does when the task goes (their windows and compositions go too). */
fun finishAll() {
    running.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    running.clear()
}

/**
 * Runs what a test left on the main looper before Robolectric drops it at the test's end: Compose's UI dispatcher,
 * one per JVM, posts its callback once and waits for it, so a dropped callback leaves it stuck, and the paged lists
 * of the next tests in that JVM (which present their pages on it) never show their pages. Outermost rule of a class.
 */
val drainMainLooper = TestRule { base, _ ->
    object : Statement() {
        override fun evaluate() = try { base.evaluate() } finally { shadowOf(Looper.getMainLooper()).idle() }
    }
}

/** The launcher's intent, as the host's launcher sends it. */
fun launcherIntent(app: Application): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

/** Waits until [activity] starts another activity or shows a dialog; the started intent, or null. */
fun awaitNext(app: Application, activity: Activity, seconds: Int = 20): Intent? {
    idleUntil(seconds) { shadowOf(app).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog()?.isShowing == true }
    return shadowOf(app).nextStartedActivity
}

/** Runs the app from [intent], following each activity it starts, to the movies dashboard with its rows; null if it stops before. */
fun runToDashboard(app: Application, intent: Intent = launcherIntent(app), seen: (Activity) -> Unit = {}): ActivityController<MoviesListScreen>? {
    var next: Intent? = intent
    while (next != null) {
        val controller = start<Activity>(next)
        val activity = controller.get()
        if (activity is MoviesListScreen) {
            idleUntil { activity.moviesList.isNotEmpty() && !activity.isLoadingMore.value }
            seen(activity)
            @Suppress("UNCHECKED_CAST")
            return controller as ActivityController<MoviesListScreen>
        }
        next = awaitNext(app, activity)
        seen(activity)
    }
    return null
}

/** Draws [activity]'s window (native graphics mode) into [file] as a PNG. */
fun savePng(activity: Activity, file: File): File {
    val decor = activity.window.decorView
    val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
    decor.draw(Canvas(bitmap))
    file.parentFile!!.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
