package com.elnevia.movies

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.ui.intentOf
import com.elnevia.movies.util.AppInitializer
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Shared set-up of the app tests: a fresh device on the stand-in, the catalogue loaded, WorkManager's test driver. */
internal object AppTestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * A fresh device (empty Realm and preferences) on a fresh stand-in, its work run by the test driver,
     * with the catalogue loaded as the splash loads it (initialize-app through the app's AppInitializer).
     */
    fun start(): StandInServer {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
        val server = freshDevice(context as Application)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        var done: Boolean? = null
        AppInitializer(MainScope()).initializeApp(context, { done = true }, { done = false })
        assertTrue("initialize-app failed", idleUntil { done != null } && done!!)
        return server
    }

    /** Launches [screen] by its intent with [extras], as the app's taps start it. */
    inline fun <reified T : Activity> launch(vararg extras: Pair<String, Any>): ActivityScenario<T> =
        ActivityScenario.launch(intentOf<T>(*extras))

    /** The intent of the [A] screen that [action] starts (at once or after its requests). */
    inline fun <reified A : Activity> started(action: () -> Unit): Intent {
        val app = shadowOf(context as Application)
        while (app.nextStartedActivity != null) Unit
        action()
        var intent: Intent? = null
        assertTrue("${A::class.simpleName} not started", idleUntil {
            intent = generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == A::class.java.name }
            intent != null
        })
        return intent!!
    }

    /** Work of [worker] that WorkManager holds (enqueued, running or finished). */
    fun workOf(worker: Class<*>): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosByTag(worker.name).get()

    /** Waits until [worker] was enqueued and all its work has run; each run succeeded. */
    fun synced(worker: Class<*>) {
        assertTrue("${worker.simpleName} not run", idleUntil { workOf(worker).let { w -> w.isNotEmpty() && w.all { it.state.isFinished } } })
        assertEquals(emptyList<WorkInfo>(), workOf(worker).filter { it.state != WorkInfo.State.SUCCEEDED })
    }
}

/** The screen's vertical list (lazy list or grid), not the rows inside it. */
private val verticalList = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

/** Waits until a node shows [text] (in its text, or as its description: a poster card). */
fun ComposeTestRule.waitForText(text: String) = waitUntil(15_000) {
    onAllNodes(hasText(text, substring = true) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()
}

/** The screen's vertical list, once it is composed. */
internal fun ComposeTestRule.list() = onAllNodes(verticalList).also { l -> waitUntil(15_000) { l.fetchSemanticsNodes().isNotEmpty() } }.onFirst()

/** Scrolls the screen's list until [matcher] is composed. */
fun ComposeTestRule.scrollTo(matcher: SemanticsMatcher) { list().performScrollToNode(matcher) }

/** Scrolls the screen's list to its item [index]. */
fun ComposeTestRule.scrollToIndex(index: Int) { list().performScrollToIndex(index) }

/** Scrolls to the node showing [text] and taps it. */
fun ComposeTestRule.tap(text: String) {
    scrollTo(hasText(text))
    onNodeWithText(text).performClick()
}
