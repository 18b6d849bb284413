/*
 * Drives the search form with Compose test actions under Robolectric and checks two things
 * separately. First, the Intent that Search starts: its class, the extras whose keys begin with
 * search_by_prefix, and movie_category. Second, after that Intent is launched on its own, the
 * cards shown and the JSON bodies the results screen sent to the StandInServer. setUp must finish
 * AppInitializer's start-up before any test, because the genre picker reads the genres it stores.
 * The form stays open across submits, so one form can yield several Intents.
 */
package com.elnevia.movies.ui

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.elnevia.movies.R
import com.elnevia.movies.drainMainLooper
import com.elnevia.movies.freshDevice
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.util.AppInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The search form (opened from the More tab) for movies and series, and the paged, sorted results it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class SearchTest {
    /**
     * Order -2 is below JUnit's default rule order of -1, so drainMainLooper wraps the compose
     * rule, running before its setup and after its teardown.
     */
    @get:Rule(order = -2) val drained = drainMainLooper
    /**
     * An empty rule launches no activity; each test starts its screens with ActivityScenario, and
     * the rule finds nodes in whatever is shown.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Set anew in setUp from freshDevice, then queried for the request bodies each screen sent.
     */
    private lateinit var server: StandInServer
    /**
     * hasText matches the whole text by default, so a heading such as Search Movies does not
     * match, and requiring a click action leaves out any plain label that reads Search.
     */
    private val searchButton = hasText("Search") and hasClickAction()

    @Before
    fun setUp() {
        server = freshDevice(app)
        // the start-up's initialize-app stores the genres the genre picker offers
        val done = CountDownLatch(1)
        // Only the success callback counts down; the failure callback does nothing, so a failed
        // start-up shows up as the 20-second wait on the next line timing out, not as a hang.
        AppInitializer(CoroutineScope(Dispatchers.IO)).initializeApp(app, { done.countDown() }, { })
        assertTrue(done.await(20, TimeUnit.SECONDS))
    }

    /**
     * onNode fails when more than one clickable node has exactly this text, so each label passed
     * here must be unique on screen.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Presses Search on the open form and returns the results screen it starts. */
    private fun submit(form: ActivityScenario<SearchContentScreen>): Intent {
        // Asserting enabled first makes a form that still rejects its input fail here, rather than
        // with a click that starts nothing.
        compose.onNode(searchButton).assertIsEnabled().performClick()
        // The !! turns a click that started no activity into a failure; the form is left open, so
        // a test can change the query and submit again.
        return startedBy(form)!!
    }

    /**
     * Turns each extra named search_by_prefix plus a field label into a label-to-value pair: an
     * extra search_by_prefixBy Name holding monsoon gives By Name to monsoon. getStringExtra gives
     * null for an extra that is not a String.
     */
    private fun paramsOf(intent: Intent) = intent.extras!!.keySet().filter { it.startsWith("search_by_prefix") }
        .associate { it.removePrefix("search_by_prefix") to intent.getStringExtra(it) }

    @Test
    fun moviesByNameInACategory() {
        // opened from the More tab's Search row
        val more = ActivityScenario.launch<MoreOptionsScreen>(intentOf<MoreOptionsScreen>())
        // The row is scrolled into view before the tap, in case it lies below the visible part of
        // the list.
        compose.onNode(hasText(app.getString(R.string.search)) and hasClickAction()).performScrollTo().performClick()
        val opened = startedBy(more)!!
        assertEquals(SearchContentScreen::class.java.name, opened.component!!.className)
        more.close()
        val form = ActivityScenario.launch<SearchContentScreen>(opened)
        compose.onNodeWithText("Search Movies").assertExists()
        click("Name")
        // an empty or one-letter query keeps Search disabled
        compose.onNode(searchButton).assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("m")
        compose.onNode(searchButton).assertIsNotEnabled()
        // Replacement rather than input, so the field holds monsoon and not mmonsoon.
        compose.onNode(hasSetTextAction()).performTextReplacement("monsoon")
        click("Select category")
        click("Dubbed")
        val intent = submit(form)
        assertEquals(SearchResultsScreenMovies::class.java.name, intent.component!!.className)
        assertEquals(mapOf("By Name" to "monsoon"), paramsOf(intent))
        // Picking Dubbed sends category 3; the default of -1 makes a missing extra fail instead of
        // reading as 0.
        assertEquals(3, intent.getIntExtra("movie_category", -1))
        form.close()

        ActivityScenario.launch<SearchResultsScreenMovies>(intent)
        compose.awaitCards(server.movieNames(), listOf("Steel Monsoon"))
        // first() is the results screen's opening request. asString also reads JSON numbers, so
        // category and page compare as 3 and 1 whether they were sent as numbers or as strings.
        // Without a chosen sort, the request asks for downloads, descending, 40 per page.
        server.requests("search-movies").first().body!!.let { b ->
            assertEquals(listOf("monsoon", "3", "downloads", "desc", "1", "40"), listOf("By Name", "category", "sortBy", "sortOrder", "page", "pageSize").map { b[it].asString })
        }
    }

    @Test
    fun moviesByPickedGenrePageToTheEndAndSort() {
        val form = ActivityScenario.launch<SearchContentScreen>(intentOf<SearchContentScreen>())
        click("Genre")
        compose.onNode(searchButton).assertIsNotEnabled()
        click("Tap to select genres")
        click("Sci-Fi")
        click("FINISH SELECTION")
        val intent = submit(form)
        assertEquals(mapOf("By Genre" to "Sci-Fi"), paramsOf(intent))
        // With no category picked, the extra is still sent, as 0; the series form at the end sends
        // none.
        assertEquals(0, intent.getIntExtra("movie_category", -1))
        form.close()

        ActivityScenario.launch<SearchResultsScreenMovies>(intent)
        val names = server.movieNames()
        // Opening order is by downloads, descending.
        compose.awaitCards(names, listOf("Quiet Orbit", "Deep Field", "Steel Monsoon"))
        // one short page, then an empty one, ends the paging
        compose.await("the end of paging") { server.requests("search-movies").size >= 2 }
        // The pause and the idle wait give a third page request time to appear, so the next
        // assertion proves paging stopped at page 2, not merely that it reached it.
        Thread.sleep(300); compose.waitForIdle()
        assertEquals(listOf("1", "2"), server.requests("search-movies").map { it.body!!["page"].asString })

        // Tapping the current sort label opens the menu, and By Name picks name sorting; the order
        // stays descending, so Steel, Quiet, Deep.
        click("By Downloads")
        click("By Name")
        compose.awaitCards(names, listOf("Steel Monsoon", "Quiet Orbit", "Deep Field"))
        // D shows the current descending order; tapping it flips to ascending.
        click("D")
        compose.awaitCards(names, listOf("Deep Field", "Quiet Orbit", "Steel Monsoon"))
        // Uses the last page-1 request, because a late page 2 of an earlier sort can arrive after
        // it.
        server.requests("search-movies").map { it.body!! }.last { it["page"].asString == "1" }.let { b -> assertEquals(listOf("mname", "asc", "Sci-Fi"), listOf("sortBy", "sortOrder", "By Genre").map { b[it].asString }) }
    }

    @Test
    fun seriesByNameAndByPlotSorted() {
        val form = ActivityScenario.launch<SearchContentScreen>(intentOf<SearchContentScreen>())
        // Series sends this and every later submit to SearchResultsScreenSeries.
        click("Series")
        click("Name")
        compose.onNode(hasSetTextAction()).performTextInput("station")
        val byName = submit(form)
        assertEquals(SearchResultsScreenSeries::class.java.name, byName.component!!.className)
        assertEquals(mapOf("By Name" to "station"), paramsOf(byName))
        assertFalse(byName.hasExtra("movie_category"))
        // Two taps move the field from Name to Plot, keeping the same form and its text box.
        click("Name")
        click("Plot")
        compose.onNode(hasSetTextAction()).performTextReplacement("the")
        val byPlot = submit(form)
        assertEquals(mapOf("By Plot" to "the"), paramsOf(byPlot))
        compose.onNode(hasSetTextAction()).performTextReplacement("no such plot")
        // A query that matches nothing, kept for the empty-message check below.
        val none = submit(form)
        form.close()

        val names = server.seriesNames()
        // use closes each scenario before the next launch, so one results screen is shown at a
        // time.
        ActivityScenario.launch<SearchResultsScreenSeries>(byName).use {
            compose.awaitCards(names, listOf("Orbit Station"))
            // a long press shows the series' sheet
            compose.onNode(hasContentDescription("Orbit Station") and hasClickAction()).performTouchInput { longClick() }
            compose.await("the series' sheet") { compose.onAllNodes(hasText("The crew of a crowded orbital station", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
        ActivityScenario.launch<SearchResultsScreenSeries>(none).use {
            compose.await("the empty message") { compose.onAllNodesWithText("No series for this search.").fetchSemanticsNodes().isNotEmpty() }
        }
        ActivityScenario.launch<SearchResultsScreenSeries>(byPlot)
        compose.awaitCards(names, listOf("Orbit Station", "Tea Estate"))
        click("By IMDB Rating")
        click("By Name")
        // By Name keeps the descending order, so Tea Estate comes before Orbit Station, and name
        // sorting for series is sent as sortBy dfolder.
        compose.awaitCards(names, listOf("Tea Estate", "Orbit Station"))
        server.requests("search-series").map { it.body!! }.last { it["page"].asString == "1" }.let { b -> assertEquals(listOf("dfolder", "desc", "the"), listOf("sortBy", "sortOrder", "By Plot").map { b[it].asString }) }
    }
}
