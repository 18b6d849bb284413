package com.elnevia.movies.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.elnevia.movies.AppTestSupport
import com.elnevia.movies.AppTestSupport.launch
import com.elnevia.movies.AppTestSupport.started
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.tap
import com.elnevia.movies.waitForText
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A series' details screen, started as a series tap starts it, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@OptIn(ExperimentalTestApi::class)
class SeriesDetailsScreenTest {
    // the player's effects resume on the main thread, where ExoPlayer is touched, as in MoviePlayerScreenTest
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = AppTestSupport.start()
    }

    /** The first two episode rows, top to bottom. */
    private fun rows(): List<String> = compose.onAllNodesWithText("S0", substring = true).fetchSemanticsNodes()
        .sortedBy { it.boundsInRoot.top }.mapNotNull { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString()
        }.filter { "," in it }.take(2)

    /** Saves a watch record of [episodeID], as the player does. */
    private fun watched(episodeID: Int, completed: Boolean, date: Long) {
        WatchRecordManager(AppTestSupport.context).saveWatchRecord(WatchRecord().apply {
            this.episodeID = episodeID; seriesID = 201; watchDate = date; totalContentDuration = 2_820_000
            watchPosition = if (completed) 2_800_000 else 600_000; this.completed = completed
        })
    }

    @Test
    fun seasonsAndEpisodesFromTheServerWithSeasonPickerSortOrderAndImdbInfo() {
        launch<SeriesDetailsScreen>("series.id" to 201).use {
            compose.waitForText("Season 2")
            assertEquals(listOf(201, 201), listOf("get-series-details", "get-series-episodes").map {
                server.requests(it).single().body!!["id"].asInt
            })
            compose.onNodeWithText("5 episodes • 2 seasons").assertExists()
            assertEquals(listOf("S01E01, The Lamp", "S01E02, Low Tide"), rows())

            compose.tap("Oldest first")
            compose.waitForText("Newest first")
            assertEquals(listOf("S01E03, Fog Bell", "S01E02, Low Tide"), rows())

            compose.tap("Season 2")
            compose.waitForText("S02E01")
            assertEquals(listOf("S02E02, Last Signal", "S02E01, New Keeper"), rows())

            compose.tap("IMDB Info")
            compose.onNodeWithText("Reviews").performClick()
            compose.waitForText("Great slow burn")
            compose.onNodeWithText("Synopsis").performClick()
            compose.waitForText("The Hale family has kept the Harbor Lights lamp burning")
            assertEquals(201, server.requests("get-series-imdbreviews").single().body!!["id"].asInt)
        }
    }

    @Test
    fun watchNextMovesOnAfterAWatchedEpisodeAndTheWatchedTabListsIt() {
        launch<SeriesDetailsScreen>("series.id" to 201).use { series ->
            compose.waitForText("Watch Next")
            compose.onNodeWithText("S1E1").assertExists()

            // S1E2 played from its row for 15 s, then Back in Android's order: the player pauses (and saves),
            // this screen resumes, the player stops and goes (and saves again)
            val intent = started<MoviePlayerScreen> { compose.onNodeWithText("Low Tide").performClick() }
            series.moveToState(Lifecycle.State.CREATED)
            ActivityScenario.launch<MoviePlayerScreen>(intent).use { player ->
                compose.waitUntil(15_000) {
                    var ready = false
                    player.onActivity { ready = runCatching { it.player.currentMediaItem != null }.getOrDefault(false) }
                    ready
                }
                player.onActivity { it.player.seekTo(15_000) }
                player.moveToState(Lifecycle.State.STARTED)
                series.moveToState(Lifecycle.State.RESUMED)
            }
            // unfinished, it is offered again, and the Watched tab lists it, without the screen being reopened
            compose.waitForText("S1E2")
            compose.tap("Watched")
            compose.waitUntil(15_000) { rows() == listOf("S01E02, Low Tide") }
            compose.tap("Episodes")

            // S2E1 watched to the end: the card offers S2E2, and the previous one again
            watched(201201, completed = true, date = System.currentTimeMillis() + 60_000)
            compose.waitForText("S2E2")
            compose.onNodeWithContentDescription("Previous episode").performClick()
            compose.waitForText("S2E1")
        }

        launch<SeriesDetailsScreen>("series.id" to 201, "default_tab" to "WATCHED").use {
            compose.waitForText("New Keeper")
            // latest first, and no episode list of the season
            assertEquals(listOf("S02E01, New Keeper", "S01E02, Low Tide"), rows())
            assertEquals(0, compose.onAllNodesWithText("Watch Next").fetchSemanticsNodes().size)
        }
    }
}
