package com.elnevia.movies.ui

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.elnevia.movies.drainMainLooper
import com.elnevia.movies.freshDevice
import com.elnevia.movies.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The movies of a genre or a person, opened from a movie's details chips. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class GenrePersonMoviesTest {
    /**
     * JUnit runs rules with lower order values outside those with higher ones, and the Compose
     * rule keeps the default of -1, so -2 makes this rule wrap the Compose rule's setup and
     * teardown.
     */
    @get:Rule(order = -2) val drained = drainMainLooper
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = freshDevice(app)
    }

    /** Taps [chip] on Iron Harbor's details screen (movie 105, Hollywood) and returns the screen it starts. */
    private fun chipOpens(chip: String): Intent {
        val details = ActivityScenario.launch<MovieDetailsScreen>(intentOf<MovieDetailsScreen>("movie.id" to 105))
        // Waits until any scrollable node exists, because the next line needs one to scroll in.
        compose.await("the details") { compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        // Scrolls the first scrollable node until a node with the chip's text is composed, so the
        // click below can find it.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(chip))
        compose.onNodeWithText(chip).performClick()
        // The !! fails the test if the tap started nothing, and closing the details screen leaves
        // only the launched list screen for the test's queries.
        return startedBy(details)!!.also { details.close() }
    }

    @Test
    fun genreChipListsTheGenresMoviesSortedAsSubmitted() {
        val intent = chipOpens("Thriller")
        assertEquals(GenreMoviesScreen::class.java.name, intent.component!!.className)
        ActivityScenario.launch<GenreMoviesScreen>(intent)
        val names = server.movieNames()
        // Hollywood thrillers, most downloaded first; a short page then an empty one ends the paging
        compose.awaitCards(names, listOf("Iron Harbor", "Deep Field", "Midnight Ledger"))
        compose.await("the end of paging") { server.requests("get-movies-by-genre").size >= 2 }
        // The pause and idle give any third page request time to arrive, and the next line would
        // then fail because it expects exactly pages 1 and 2.
        Thread.sleep(300); compose.waitForIdle()
        val sent = server.requests("get-movies-by-genre").map { it.body!! }
        assertEquals(listOf("1", "2"), sent.map { it["page"].asString })
        // Reads each key from the first request body and compares it with the same position in the
        // expected list.
        assertEquals(listOf("Thriller", "2", "downloads", "desc", "60"), listOf("genre", "category", "sortBy", "sortOrder", "pageSize").map { sent[0][it].asString })

        // the dropdowns only stage a sort; Submit applies it
        compose.onNodeWithText("By Downloads").performClick()
        compose.onNodeWithText("By Name").performClick()
        compose.onNodeWithText("DESC").performClick()
        compose.onNodeWithText("ASC").performClick()
        Thread.sleep(300); compose.waitForIdle()
        // The count still being 2 shows that changing both dropdowns sent no request.
        assertEquals(2, server.requests("get-movies-by-genre").size)
        compose.onNodeWithText("Submit").performClick()
        // By name ascending the same three movies come in alphabetical order.
        compose.awaitCards(names, listOf("Deep Field", "Iron Harbor", "Midnight Ledger"))
        // The third request, index 2, starts again at page 1 with the submitted sort.
        server.requests("get-movies-by-genre")[2].body!!.let { b -> assertEquals(listOf("mname", "asc", "1"), listOf("sortBy", "sortOrder", "page").map { b[it].asString }) }
    }

    @Test
    fun starChipListsThePersonsMoviesNewestFirst() {
        val intent = chipOpens("Dana Cole")
        assertEquals(PersonMoviesScreen::class.java.name, intent.component!!.className)
        ActivityScenario.launch<PersonMoviesScreen>(intent)
        compose.awaitCards(server.movieNames(), listOf("Midnight Ledger", "Iron Harbor", "Saltwater Kings"))
        compose.onNodeWithText("Movies by Dana Cole").assertExists()
        // single() also requires that exactly one request was sent.
        server.requests("get-movies-by-person").single().body!!.let { assertEquals(listOf("Dana Cole", "By StarCast"), listOf(it["personName"].asString, it["searchCategory"].asString)) }
    }

    @Test
    fun directorChipShowsTheFailureWhenTheServerRefuses() {
        val intent = chipOpens("Maya Brooks")
        // The failure is set after the chip tap and before the list screen starts, so it affects
        // only that screen's request.
        server.fail("get-movies-by-person", status = 200)
        ActivityScenario.launch<PersonMoviesScreen>(intent)
        compose.await("the failure") { compose.onAllNodesWithText("Failed to fetch movies").fetchSemanticsNodes().isNotEmpty() }
        // The director chip sends a different search category than the star chip does.
        assertEquals("By Director", server.requests("get-movies-by-person").single().body!!["searchCategory"].asString)
    }
}
