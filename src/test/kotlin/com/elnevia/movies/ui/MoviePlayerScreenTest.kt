package com.elnevia.movies.ui

import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.elnevia.movies.AppTestSupport
import com.elnevia.movies.AppTestSupport.launch
import com.elnevia.movies.AppTestSupport.started
import com.elnevia.movies.idleUntil
import com.elnevia.movies.waitForText
import com.elnevia.movies.ElneViaApplication
import com.elnevia.movies.background.WatchRecordSynchronizer
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.ui.components.PlaybackUtils
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The movie player, started as the details screen's play starts it, against the stand-in's
 * content servers. The media bytes are no real video, so ExoPlayer's source error after the URL is
 * set is expected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@OptIn(ExperimentalTestApi::class)
class MoviePlayerScreenTest {
    // effects resume on a queued test dispatcher as the app's run on the main thread (the rule's default
    // unconfined one resumes them on the thread that finished the work, where ExoPlayer may not be touched)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer
    private val records get() = WatchRecordManager(AppTestSupport.context)

    @Before
    fun setUp() {
        server = AppTestSupport.start()
        // the player plays the files the details screen stored from get-movie-details
        launch<MovieDetailsScreen>("movie.id" to 101).use { compose.waitForText("Monsoon Letters") }
        server.requests.clear()
    }

    private fun play(movieID: Int) = launch<MoviePlayerScreen>("movie.id" to movieID)

    /** The URL ExoPlayer was given, once it has one different from [previous]. */
    private fun ActivityScenario<MoviePlayerScreen>.awaitMedia(previous: Uri? = null): Uri {
        var uri: Uri? = null
        waitFor {
            onActivity { uri = runCatching { it.player.currentMediaItem?.localConfiguration?.uri }.getOrNull() }
            uri != null && uri != previous
        }
        return uri!!
    }

    /** Waits for [condition], running the main looper and the effects' dispatcher meanwhile. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun link(cdn: String, fileID: Int) = "${server.baseUrl}/$cdn/media/file-$fileID.mp4"

    private fun heads() = server.requests.filter { it.method == "HEAD" }.map { it.path }

    @Test
    fun playsTheFirstStreamLinkThatAnswersAndTheQualityMenuSwitchesFormat() {
        server.downServers += "cdn1"
        play(101).use {
            // mkv is the default quality; its cdn1 mirror answers 503, so cdn2's link plays
            val first = it.awaitMedia()
            assertEquals(link("cdn2", 1011), first.toString())
            assertEquals(listOf("/cdn1/media/file-1011.mp4", "/cdn2/media/file-1011.mp4"), heads().sorted())

            // controls come with a tap on the picture; the quality menu is their bottom-end button
            compose.onAllNodes(hasClickAction()).onFirst().performClick()
            compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onLast().performClick()
            compose.onNodeWithText("mp4").performClick()
            assertEquals(link("cdn2", 1012), it.awaitMedia(first).toString())
        }
    }

    @Test
    fun resumesAtTheRecordsPositionAndLeavingSavesTheRecordAndSyncsIt() {
        val saved = WatchRecord().apply {
            movieID = 101; watchDate = 1_700_000_000_000; totalContentDuration = 7_680_000; watchPosition = 1_800_000
        }
        records.saveWatchRecord(saved)

        val scenario = play(101)
        assertEquals(link("cdn1", 1011), scenario.awaitMedia().toString())
        var position = 0L
        scenario.onActivity { position = it.player.currentPosition }
        assertEquals(1_800_000, position)

        scenario.close()
        assertTrue(idleUntil { records.getWatchRecordForMovie(101)!!.watchDate > saved.watchDate })
        assertEquals(1_800_000, records.getWatchRecordForMovie(101)!!.watchPosition)
        AppTestSupport.synced(WatchRecordSynchronizer::class.java)
        val sent = server.requests("add-watch-record").last().body!!
        assertEquals(saved.watchID, sent["watchID"].asString)
        assertEquals(1_800_000, sent["watchPosition"].asLong)
    }

    @Test
    fun playsTheDownloadedFileWithoutCheckingStreamLinks() {
        val file = File(AppTestSupport.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Monsoon Letters.mkv")
            .apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        val downloads = (AppTestSupport.context as ElneViaApplication).downloadStateManager
        downloads.createOrUpdateMovieDownloadState(101, 7L, status = "COMPLETED", downloadPath = file.path, selectedFormat = "mkv")
        assertTrue(idleUntil { downloads.getMovieDownloadState(101)?.downloadStatus == "COMPLETED" })

        play(101).use {
            assertEquals(Uri.fromFile(file), it.awaitMedia())
            assertEquals(emptyList<String>(), heads())
        }
    }

    @Test
    fun playsAnEpisodeWithTheFilesTheSeriesScreenAsksFor() {
        val intent = launch<SeriesDetailsScreen>("series.id" to 201).use {
            compose.waitForText("Low Tide")
            started<MoviePlayerScreen> { compose.onNodeWithText("Low Tide").performClick() }
        }
        assertEquals(201102, server.requests("get-episode-file-data").single().body!!["episodeID"].asInt)
        assertEquals(201102, intent.getIntExtra("episode.id", 0))
        ActivityScenario.launch<MoviePlayerScreen>(intent).use {
            assertEquals(link("cdn1", 2011021), it.awaitMedia().toString())
        }
    }

    @Test
    fun noWorkingLinkShowsTheCodesMessageAndAShortVisitSavesNoRecord() {
        server.downServers += listOf("cdn1", "cdn2")
        play(101).use {
            waitFor { ShadowToast.getTextOfLatestToast() == "No working stream link" }
        }
        // leaving within the first 10 s of the movie writes no watch record
        assertNull(records.getWatchRecordForMovie(101))
        assertTrue(AppTestSupport.workOf(WatchRecordSynchronizer::class.java).isEmpty())
    }

    @Test
    fun theFirstWorkingLinkInListOrderIsChosenNotTheFastest() = runBlocking {
        // a mirror that answers after 300 ms, listed after one that is down and before one that answers at once
        val slow = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { Thread.sleep(300); it.sendResponseHeaders(200, -1); it.close() }
            start()
        }
        try {
            server.downServers += "cdn1"
            val slowLink = "http://127.0.0.1:${slow.address.port}/media/file-1011.mp4"
            assertEquals(slowLink, PlaybackUtils.findWorkingStreamLink(listOf(link("cdn1", 1011), slowLink, link("cdn2", 1011))))
        } finally {
            slow.stop(0)
        }
    }

    @Test
    fun aLinkThatHangsPastTheDeadlineDoesNotHideAWorkingOne() = runBlocking {
        val release = CountDownLatch(1)
        val hung = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // answers only after the 5 s deadline, as a mirror that hangs
            createContext("/") { release.await(7, TimeUnit.SECONDS); it.sendResponseHeaders(200, -1); it.close() }
            start()
        }
        try {
            val hanging = "http://127.0.0.1:${hung.address.port}/media/file-1011.mp4"
            assertEquals(link("cdn2", 1011), PlaybackUtils.findWorkingStreamLink(listOf(hanging, link("cdn2", 1011))))
        } finally {
            release.countDown()
            hung.stop(0)
        }
    }
}
