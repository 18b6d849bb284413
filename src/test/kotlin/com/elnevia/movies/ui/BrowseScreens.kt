package com.elnevia.movies.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elnevia.movies.standin.StandInServer
import org.robolectric.Shadows.shadowOf

/** Shared steps of the browsing-screen tests: start a screen by its intent, wait, read the grid. */
internal val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

internal inline fun <reified A : Activity> intentOf(vararg extras: Pair<String, Any>) = Intent(app, A::class.java).apply {
    extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v.toString()) }
}

/** Polls (idling the main looper and Compose) until [condition] holds; fails after [timeoutMs]. */
internal fun ComposeTestRule.await(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        waitForIdle()
        if (runCatching(condition).getOrDefault(false)) return
        if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
        Thread.sleep(50)
    }
}

/** Names of the cards in the grid, in reading order (a card shows its name as the poster's description or caption). */
internal fun ComposeTestRule.cards(names: Collection<String>): List<String> {
    fun name(n: androidx.compose.ui.semantics.SemanticsNode) =
        (n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }).firstOrNull { it in names }
    return onAllNodes(SemanticsMatcher("a card") { name(it) != null }, useUnmergedTree = true).fetchSemanticsNodes()
        .sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left })).mapNotNull(::name).distinct()
}

/** Waits until the grid shows exactly [expected] (names among [names]), reporting what it showed last. */
internal fun ComposeTestRule.awaitCards(names: Collection<String>, expected: List<String>) {
    var last = emptyList<String>()
    try {
        await("the cards") { cards(names).also { last = it } == expected }
    } catch (e: AssertionError) {
        throw AssertionError("Expected the cards $expected, last shown $last")
    }
}

internal fun StandInServer.movieNames() = movies.values.map { it["movieName"].asString }
internal fun StandInServer.seriesNames() = series.values.map { it["seriesName"].asString }

/** The activity [scenario]'s screen started last (as Robolectric records it), or null. */
internal fun <A : Activity> startedBy(scenario: ActivityScenario<A>): Intent? {
    var next: Intent? = null
    scenario.onActivity { next = shadowOf(it).nextStartedActivity }
    return next
}
