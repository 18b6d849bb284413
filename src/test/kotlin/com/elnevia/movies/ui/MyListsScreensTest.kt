package com.elnevia.movies.ui

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.elnevia.movies.AppTestSupport
import com.elnevia.movies.AppTestSupport.synced
import com.elnevia.movies.AppTestSupport.launch
import com.elnevia.movies.AppTestSupport.started
import com.elnevia.movies.background.DeleteLikeSynchronizer
import com.elnevia.movies.background.DeleteWatchLaterEntrySynchronizer
import com.elnevia.movies.background.DeleteWatchRecordSynchronizer
import com.elnevia.movies.background.LikeSynchronizer
import com.elnevia.movies.background.WatchLaterEntrySynchronizer
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.LikedContentManager
import com.elnevia.movies.managers.WatchLaterEntryManager
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.standin.StandInServer
import com.google.gson.JsonObject
import com.elnevia.movies.tap
import com.elnevia.movies.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Likes, watch later and watch history: added where the app adds them, listed and removed on their screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MyListsScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StandInServer
    /**
     * A getter, so the context is read from AppTestSupport each time it is used.
     */
    private val context get() = AppTestSupport.context

    @Before
    fun setUp() {
        server = AppTestSupport.start()
    }

    /**
     * Taps [button] on Monsoon Letters' details screen (it toasts [toast]); the entry stored ([stored] gives its ID)
     * reaches the server's [onServer] through [sync]; on the list screen [A] the card's delete, confirmed with
     * [confirm], empties the list ([empty]) and deletes the entry, here and through [deleteSync] on the server.
     */
    private inline fun <reified A : Activity> addListRemove(
        button: String, toast: String, stored: () -> String?, sync: Class<*>, onServer: Map<String, JsonObject>,
        confirm: String, empty: String, deleteSync: Class<*>,
    ) {
        launch<MovieDetailsScreen>("movie.id" to 101).use {
            compose.waitForText("Monsoon Letters")
            compose.tap(button)
            // The toast is checked while the details scenario is still open.
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // !! fails the test if tapping the button stored no entry.
        val id = stored()!!
        synced(sync)
        // The server's map is keyed by the same ID the local store gave the entry.
        assertEquals(101, onServer[id]!!["movieID"].asInt)

        launch<A>().use {
            compose.waitForText("Monsoon Letters")
            // onNodeWithContentDescription fails if more than one node matches, so this also
            // checks that the list holds a single card.
            compose.onNodeWithContentDescription("Delete").performClick()
            // The confirm label differs per list: "OK" for likes and "Remove" for watch later.
            compose.onNodeWithText(confirm).performClick()
            compose.waitForText(empty)
        }
        // After the delete, the lookup for movie 101 returns no ID locally.
        assertNull(stored())
        synced(deleteSync)
        // After the delete synchronizer runs, the entry is gone from the server's map.
        assertNull(onServer[id])
    }

    @Test
    fun likeOnTheDetailsScreenIsListedAndRemovedOnLikedVideos() = addListRemove<LikedVideosScreen>(
        "Like", "Liked movie", { LikedContentManager(context).getLikeForMovie(101)?.likeID }, LikeSynchronizer::class.java,
        server.likes, "OK", "You have not liked any movie as yet", DeleteLikeSynchronizer::class.java,
    )

    @Test
    fun watchLaterOnTheDetailsScreenIsListedAndRemovedOnWatchLater() = addListRemove<WatchLaterVideosScreen>(
        "Watch later", "Added to Watch Later", { WatchLaterEntryManager(context).getWatchLaterEntryForMovie(101)?.entryID },
        WatchLaterEntrySynchronizer::class.java, server.watchLater, "Remove", "No movies in Watch Later",
        DeleteWatchLaterEntrySynchronizer::class.java,
    )

    @Test
    fun watchHistoryListsResumesAndRemovesAndTheContinueWatchingRowFollows() {
        val records = WatchRecordManager(context)
        // The record says 1,200,000 ms of movie 105's 6,600,000 ms were watched, dated now.
        val record = WatchRecord().apply {
            movieID = 105; watchDate = System.currentTimeMillis(); totalContentDuration = 6_600_000; watchPosition = 1_200_000
        }
        records.saveWatchRecord(record)

        // With this record saved, the home screen shows a Continue Watching row.
        launch<MoviesListScreen>().use { compose.waitForText("Continue Watching") }

        launch<WatchedVideosListScreen>().use {
            compose.waitForText("Iron Harbor")
            val resume = started<MovieDetailsScreen> { compose.onNodeWithContentDescription("Iron Harbor").performClick() }
            assertEquals(105, resume.getIntExtra("movie.id", 0))
            // the details screen it opens goes straight on to the player
            var details: ActivityScenario<MovieDetailsScreen>? = null
            // Launching the captured intent is the step that starts the player, so it runs inside
            // started, and the scenario is kept outside so it can be closed afterwards.
            val player = started<MoviePlayerScreen> { details = ActivityScenario.launch(resume) }
            details!!.close()
            assertEquals(105, player.getIntExtra("movie.id", 0))

            compose.onNodeWithContentDescription("Delete").performClick()
            // The confirmation names the movie being removed.
            compose.onNodeWithText("Remove Iron Harbor from your watch history?").assertExists()
            compose.onNodeWithText("Remove").performClick()
            compose.waitForText("You have not watched any movies as yet")
        }
        assertNull(records.getWatchRecordForMovie(105))
        synced(DeleteWatchRecordSynchronizer::class.java)
        // single() requires exactly one delete request, and it must carry the saved record's
        // watchID.
        assertEquals(record.watchID, server.requests("delete-watch-record").single().body!!["watchID"].asString)

        launch<MoviesListScreen>().use {
            compose.waitForText("Hollywood Latest")
            // With the record removed, the home screen no longer shows the Continue Watching row.
            assertEquals(0, compose.onAllNodesWithText("Continue Watching").fetchSemanticsNodes().size)
        }
    }
}
