package com.elnevia.movies

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.util.AppInitializer
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Shared set-up of the app tests: a clean store, the stand-in server and WorkManager's test driver. */
object AppTestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** A fresh device (empty Realm and preferences) on a fresh stand-in, its work run by the test driver. */
    fun start(): StandInServer {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
        val server = freshDevice(context as Application)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        return server
    }

    /** The catalogue as the splash loads it: initialize-app through the app's AppInitializer. */
    fun loadCatalogue() {
        var done: Boolean? = null
        AppInitializer(MainScope()).initializeApp(context, { done = true }, { done = false })
        waitUntil("initialize-app") { done != null }
        assertTrue("initialize-app failed", done!!)
    }

    /** Polls [condition], idling the main looper, for up to [seconds]. */
    fun waitUntil(what: String, seconds: Int = 15, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** Launches [screen] by its intent with [extras], as the app's taps start it. */
    inline fun <reified T : Activity> launch(vararg extras: Pair<String, Any>): ActivityScenario<T> =
        ActivityScenario.launch(Intent(context, T::class.java).apply {
            extras.forEach { (k, v) -> when (v) { is Int -> putExtra(k, v); is Boolean -> putExtra(k, v); else -> putExtra(k, v.toString()) } }
        })

    /** The intent of the activity that [action] starts (at once or after its requests). */
    fun started(action: () -> Unit): Intent {
        val app = context as Application
        while (shadowOf(app).nextStartedActivity != null) Unit
        action()
        var intent: Intent? = null
        waitUntil("an activity to start") { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Work of [worker] that WorkManager holds (enqueued, running or finished). */
    fun workOf(worker: Class<*>): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosByTag(worker.name).get()

    /** Waits until [worker] was enqueued and all its work has run. */
    fun awaitWork(worker: Class<*>): List<WorkInfo> {
        waitUntil(worker.simpleName) { workOf(worker).let { w -> w.isNotEmpty() && w.all { it.state.isFinished } } }
        return workOf(worker)
    }
}

/** The screen's vertical list (lazy list or grid), not the rows inside it. */
private val verticalList = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

fun ComposeTestRule.waitForText(text: String) = waitUntil(15_000) {
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}

/** Scrolls the screen's list until [matcher] is composed. */
fun ComposeTestRule.scrollTo(matcher: SemanticsMatcher) {
    waitUntil(15_000) { onAllNodes(verticalList).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(verticalList).onFirst().performScrollToNode(matcher)
}

/** Scrolls the screen's list to its item [index]. */
fun ComposeTestRule.scrollToIndex(index: Int) {
    waitUntil(15_000) { onAllNodes(verticalList).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(verticalList).onFirst().performScrollToIndex(index)
}

/** Scrolls to the node showing [text] and taps it. */
fun ComposeTestRule.tap(text: String) {
    scrollTo(hasText(text))
    onNodeWithText(text).performClick()
}
