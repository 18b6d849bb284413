package com.elnevia.movies.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elnevia.movies.AppTestSupport
import com.elnevia.movies.AppTestSupport.launch
import com.elnevia.movies.AppTestSupport.started
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.scrollTo
import com.elnevia.movies.scrollToIndex
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.tap
import com.elnevia.movies.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A movie's details screen, started as a movie tap starts it, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MovieDetailsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = AppTestSupport.start()
    }

    @Test
    fun detailsFromTheServerShowInfoFilesHealthImdbTabsSimilarMoviesAndPlay() {
        // use closes the scenario when the block ends, including when an assertion fails.
        launch<MovieDetailsScreen>("movie.id" to 101).use {
            compose.waitForText("Monsoon Letters")
            // get-movie-details is asked and its answer stored with the files
            assertEquals(101, server.requests("get-movie-details").single().body!!["id"].asInt)
            // Reads the movie back through MovieManager to show that the answer was written
            // locally, and !! fails the test if it was not.
            val stored = MovieManager(AppTestSupport.context).fromID(101)!!
            assertEquals(listOf("mkv", "mp4"), stored.movieFiles.map { it.format })
            assertTrue(stored.lastUpdated > 0)

            compose.tap("Download")
            // the download dialog lists the files; the chosen one shows its servers' health
            compose.onNodeWithText("1080p - mkv", substring = true).performClick()
            compose.onNodeWithText("Server health").assertExists()
            compose.onNodeWithText("Latency 35 ms").assertExists()
            compose.onNodeWithText("Latency 120 ms").assertExists()
            // Closing the dialog lets the scrolls below act on the screen.
            compose.onNodeWithText("Cancel").performClick()

            // Scrolls until the node with this name is composed, which brings the plot and the
            // other cast name into view for the two checks below.
            compose.scrollTo(hasText("Kabir Rao"))
            compose.onNodeWithText("Two strangers trade letters through a flooded summer in Mumbai.").assertExists()
            compose.onNodeWithText("Arjun Mehra").assertExists()

            // more like this: the stored movies of the same category that share a genre, after the
            // poster, the details and the more-info section; a tap opens one
            compose.scrollToIndex(3)
            compose.waitForText("Kabaddi Nights")
            val similar = started<MovieDetailsScreen> { compose.onNodeWithContentDescription("Kabaddi Nights").performClick() }
            // A default of 0 makes a missing extra fail the test.
            assertEquals(102, similar.getIntExtra("movie.id", 0))

            // each IMDb tab shows what its request brought (the plot summary repeats the movie's plot)
            for ((tab, text) in listOf("Reviews" to "Gentle and warm", "Plot" to "Two strangers trade letters through a flooded",
                    "Synopsis" to "Letters left in a library book")) {
                compose.scrollTo(hasText(tab))
                // The Plot tab's text also appears in the movie's own plot, so a plain existence
                // check could pass before the tab loads; counting the matches before the tap and
                // waiting for the count to grow avoids that.
                val shown = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size
                compose.onNodeWithText(tab).performClick()
                compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size > shown }
            }
            // single() requires exactly one request to each IMDb endpoint, each carrying id 101.
            assertEquals(listOf(101, 101, 101), listOf("get-movie-imdbreviews", "get-movie-imdbplotsummaries",
                "get-movie-imdbsynopsis").map { server.requests(it).single().body!!["id"].asInt })

            assertEquals(101, started<MoviePlayerScreen> { compose.tap("Play movie") }.getIntExtra("movie.id", 0))
        }
    }

    @Test
    fun unknownMovieShowsNotFound() {
        launch<MovieDetailsScreen>("movie.id" to 999).use {
            compose.waitForText("Movie not found.")
            // The same message must appear both on screen and as the latest toast.
            assertEquals("Movie not found.", ShadowToast.getTextOfLatestToast())
        }
    }
}
