/*
 * Robolectric tests that run downloads end to end: taps on the details and downloads screens,
 * DownloadService driven by hand, FetchManager's Fetch instance, the Realm DownloadState rows,
 * system notifications and the server's media files. deliverServiceIntents turns each queued
 * startService intent into an onStartCommand call and destroys a service that stopped itself.
 * waitFor loops over idling the main looper, delivering those intents and polling a condition, for
 * up to 20 seconds. The state, stateIds and fetchRecords helpers read what the app stored, not
 * what the screen shows. Each test sets server.mediaBytesPerSecond, which decides whether a
 * download can be caught mid-transfer.
 */
package com.elnevia.movies

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.elnevia.movies.background.DownloadService
import com.elnevia.movies.background.DownloadStateCleanupWorker
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.managers.FetchManager
import com.elnevia.movies.managers.GlobalDownloadStatusManager
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.ui.DownloadedMoviesScreen
import com.elnevia.movies.ui.DownloadsScreen
import com.elnevia.movies.ui.MoreOptionsScreen
import com.elnevia.movies.ui.MovieDetailsScreen
import com.elnevia.movies.ui.MoviePlayerScreen
import com.elnevia.movies.ui.SeriesDetailsScreen
import com.elnevia.movies.ui.await
import com.elnevia.movies.ui.model.DownloadLocation
import com.elnevia.movies.util.ElneViaUtility
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import io.realm.kotlin.ext.query
import io.realm.kotlin.ext.realmListOf
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog

/** Downloads through the app's screens, its service and the Fetch replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class DownloadsTest {
    /**
     * An empty rule: activities come from ActivityScenario in launch, and the rule only inspects
     * their Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: ElneViaApplication = ApplicationProvider.getApplicationContext()
    private lateinit var server: StandInServer
    /**
     * Null while no DownloadService runs. It is created by the first intent and dropped when the
     * service stops itself or the process restarts.
     */
    private var service: ServiceController<DownloadService>? = null
    /**
     * Start ids rise with each delivered intent, as the system numbers onStartCommand calls, and
     * are never reset within a test.
     */
    private var startId = 0
    /**
     * At most one activity is open at a time; launch closes the previous one.
     */
    private var scenario: ActivityScenario<out Activity>? = null
    /**
     * App-specific Downloads folder where files for the default location land. It relies on the
     * mounted storage state set in setUp.
     */
    private val downloads get() = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!

    @Before
    fun setUp() {
        // Each test gets a fresh device and server.
        server = freshDevice(app)
        // a phone with its shared storage mounted (Robolectric's default is none)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // a new process: the app-wide download status holder follows this test's application
        GlobalDownloadStatusManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        scenario?.close()
    }

    /** Plays the system's part for DownloadService: each start reaches the running instance, one that stopped itself is destroyed. */
    private fun deliverServiceIntents() {
        while (true) {
            // A service that called stopSelf is destroyed first, so the next intent builds a new
            // instance.
            if (service?.let { shadowOf(it.get()).isStoppedBySelf } == true) service = service!!.destroy().let { null }
            // nextStartedService removes the intent from the queue. Null means the queue is empty
            // and the loop ends.
            val intent = shadowOf(app).nextStartedService ?: return
            // Starts for any other service are dropped.
            if (intent.component?.className != DownloadService::class.java.name) continue
            // The first DownloadService intent creates the instance. Later intents reuse it, each
            // with the next start id.
            service = (service ?: Robolectric.buildService(DownloadService::class.java, intent).create())
                .withIntent(intent).startCommand(0, ++startId)
        }
    }

    private fun waitFor(what: String, system: Boolean = true, condition: () -> Boolean) {
        // A wall-clock deadline, because transfers run on real threads at the server's real pace.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // Runs work posted to the main thread before each check.
            shadowOf(Looper.getMainLooper()).idle()
            // With system = false, service intents stay queued, so a test can inspect them or
            // choose when the service runs.
            if (system) deliverServiceIntents()
            if (condition()) return
            // On timeout the message lists each Fetch record's id, status, bytes downloaded and
            // error.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what " + fetchRecords().map { "${it.id} ${it.status} ${it.downloaded} ${it.error}" } }
            // Gives the background transfer threads time between polls.
            Thread.sleep(50)
        }
    }

    /**
     * The row is copied out of Realm before the instance is closed, so the caller can still read
     * it. The result is null when no row has that id.
     */
    private fun state(id: String): DownloadState? =
        ElneViaUtility.defaultRealm().run { try { query<DownloadState>("id == $0", id).first().find()?.let { copyFromRealm(it) } } finally { close() } }

    private fun stateIds() = ElneViaUtility.defaultRealm().run { try { query<DownloadState>().find().map { it.id }.toSet() } finally { close() } }

    /**
     * getDownloads answers through a callback. The main looper is idled once, and the result must
     * be set by then, or the !! throws.
     */
    private fun fetchRecords(): List<Download> {
        var result: List<Download>? = null
        FetchManager.getFetch().getDownloads { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    /**
     * Null once Fetch no longer holds the record.
     */
    private fun fetchStatus(id: Int) = fetchRecords().singleOrNull { it.id == id }?.status

    /**
     * The tests read each download's notification under its Fetch id.
     */
    private fun notification(id: Int): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)

    /** Taps the notification's action [title] as the system would (its PendingIntent starts the service). */
    private fun Notification.tap(title: String) = actions.single { it.title == title }.actionIntent.send()

    /**
     * Substring match, so a label that only contains the text also counts.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun launch(intent: Intent, waitForText: String?) {
        // Only one activity stays open; the previous one is closed before the next launch.
        scenario?.close()
        scenario = ActivityScenario.launch<Activity>(intent)
        // A null text skips the wait, for screens with no text to wait on.
        if (waitForText != null) compose.await(waitForText) { shown(waitForText) }
    }

    private fun openMovie(id: Int) = launch(Intent(app, MovieDetailsScreen::class.java).putExtra("movie.id", id), "Play movie")

    private fun waitForPoster(name: String) =
        compose.await(name) { compose.onAllNodesWithContentDescription(name).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** The details screen's download dialog: [quality] to the default location. */
    private fun chooseInDialog(quality: String = "720p - mp4") {
        // Dialog labels read quality, then format, so "720p - mp4" selects that file.
        compose.onNodeWithText(quality, substring = true).performClick()
        // The confirm button is matched by its arrow label and a click action, which tells it
        // apart from other texts containing "Download".
        compose.onNode(hasText("⬇ Download") and hasClickAction()).performClick()
    }

    /** Downloads movie [id] from its details screen; its Fetch id (see [started]). */
    private fun downloadMovie(id: Int): Int {
        openMovie(id)
        click("Download")
        chooseInDialog()
        return started(id)
    }

    /** Waits until movie [id]'s download completes or, at a slow pace, shows its progress notification; its Fetch id. */
    private fun started(id: Int): Int {
        // With no pace set (0), a download can finish before a DOWNLOADING state is ever seen, so
        // the wait targets COMPLETED instead.
        val slow = server.mediaBytesPerSecond > 0
        waitFor("movie $id") { state("movie_$id")?.downloadStatus == if (slow) "DOWNLOADING" else "COMPLETED" }
        // downloadID stores the Fetch id as a Long. The notification wait applies only while the
        // download is still running.
        return state("movie_$id")!!.downloadID.toInt().also { if (slow) waitFor("its notification") { notification(it)?.title() == "Downloading" } }
    }

    private fun downloadEpisode(name: String) {
        // Each episode row has its own download button; the ancestor containing the episode's name
        // picks the row.
        compose.onNode(hasContentDescription("Download episode") and hasAnyAncestor(hasText(name, substring = true))).performClick()
        compose.await("the qualities") { shown("720p") }
        click("720p")
        click("Download")  // the first tap shows the location
        compose.onNodeWithText("Default Location").assertExists()
        // The second tap confirms the download to the default location.
        click("Download")
    }

    /**
     * A media file's URL on mirror cdn1 by default. link(1022, 2) is the same file on cdn2, which
     * the failover tests use.
     */
    private fun link(fileId: Int, cdn: Int = 1) = "${server.baseUrl}/cdn$cdn/media/file-$fileId.mp4"

    /** DownloadedContentManager's enqueue, as the details screens' dialog calls it; gives the Fetch id. */
    private fun enqueue(movieId: Int, name: String, links: List<String>, location: DownloadLocation = DownloadLocation.DEFAULT): Int {
        // Set by the success callback. 0 means not yet enqueued, which is why the wait below
        // checks it.
        var id = 0
        val movie = Movie().apply { movieID = movieId; movieName = name }
        // The file id is the movie id times ten plus two, so movie 101 gets 1012, matching
        // link(1012). Movie 104 gets 1042, as record-download reports later.
        val file = ContentResolution().apply { fileID = movieId * 10 + 2; format = "mp4"; quality = "720p"; downloadLinks = realmListOf(*links.toTypedArray()) }
        // Any error callback fails the test.
        app.downloadedContentManager.enqueueDownload(movie, file, location, { id = it }, { _, error, _ -> throw AssertionError(error) })
        // system = false keeps service intents queued, so callers decide when the service runs.
        waitFor("the enqueue of $movieId", system = false) { id != 0 && state("movie_$movieId") != null }
        return id
    }

    /** The process ends (Fetch keeps its records) and starts again: ElneViaApplication.onCreate runs anew. */
    private fun restartProcess() {
        // Closes the Fetch instance and destroys the service, as the end of a process would.
        FetchManager.closeFetch()
        service?.destroy()
        service = null
        // Drops every queued service intent, so only starts made by the new onCreate remain.
        while (shadowOf(app).nextStartedService != null) Unit
        // onCreate runs again on the same application object.
        app.onCreate()
    }

    @Test
    fun movieDownloadFromTheDetailsScreen() {
        // At 256 KiB per second, the 262,144-byte file takes about one second, long enough to see
        // the transfer and its notifications.
        server.mediaBytesPerSecond = 256 * 1024
        openMovie(104)
        click("Download")
        // the file's three qualities, to the app's downloads folder
        for (q in listOf("1080p - mkv", "720p - mp4", "480p - m4v", "Default download location")) compose.onNodeWithText(q, substring = true).assertExists()
        chooseInDialog()

        waitFor("the transfer") { fetchRecords().any { it.status == Status.DOWNLOADING } }
        // single() also checks that the dialog enqueued exactly one Fetch request.
        val record = fetchRecords().single()
        // The service's foreground notification is the summary. Each download also gets its own
        // notification under its Fetch id.
        assertEquals("Downloads active", shadowOf(service!!.get()).lastForegroundNotification.title())
        waitFor("the progress notification") { notification(record.id)?.title() == "Downloading" }
        // The text gives the file name, a whole percentage, and which of the two links is in use.
        assertTrue(notification(record.id)!!.extras.getString(Notification.EXTRA_TEXT)!!.matches(Regex("Red Fort Run.mp4 - \\d+% • Source 1/2")))

        // Both conditions must hold: the COMPLETED state, and the finished record gone from Fetch.
        waitFor("completion") { state("movie_104")?.downloadStatus == "COMPLETED" && fetchRecords().isEmpty() }
        val file = File(downloads, "Red Fort Run.mp4")
        // The saved file must match the server's bytes exactly.
        assertArrayEquals(URL(link(1042)).readBytes(), file.readBytes())
        val done = state("movie_104")!!
        assertEquals(listOf(262144L, "720p", "mp4", file.path), listOf(done.totalBytes, done.selectedQuality, done.selectedFormat, done.downloadPath))
        // about a second at the server's pace; the average speed is the size over that time
        assertTrue(done.totalDurationMillis in 500..5000 && done.downloadCompletedTimestamp >= done.downloadStartedTimestamp + done.totalDurationMillis)
        // Average speed is integer bytes per second; for example, 262,144 bytes over 1,000 ms
        // gives 262,144.
        assertEquals(262144L * 1000 / done.totalDurationMillis, done.averageSpeedBytesPerSecond)
        // Exactly one record-download report, naming the movie, the file and the format.
        server.requests("record-download").single().body!!.let {
            assertEquals(listOf(104, 1042, "mp4"), listOf(it["movieID"].asInt, it["fileID"].asInt, it["format"].asString))
        }
        // the manage dialog shows the finished download and its metrics
        click("Download complete")
        for (text in listOf("Download completed successfully!", "Quality: 720p", "Avg Speed", "Duration")) compose.onNodeWithText(text).assertExists()
    }

    @Test
    fun pauseAndResumeFromTheNotificationAndTheManageDialog() {
        // At 64 KiB per second, the 256 KiB file takes about four seconds, time for a pause and a
        // resume.
        server.mediaBytesPerSecond = 64 * 1024
        val id = downloadMovie(101)
        // The action's PendingIntent starts the service, and waitFor delivers that intent.
        notification(id)!!.tap("Pause")
        // Three things must agree: the Realm state, the notification's title and Fetch's own
        // status.
        waitFor("the pause") { state("movie_101")?.downloadStatus == "PAUSED" && notification(id)?.title() == "Download paused" && fetchStatus(id) == Status.PAUSED }
        // A paused notification offers only Resume and Cancel, in that order.
        assertEquals(listOf("Resume", "Cancel"), notification(id)!!.actions.map { it.title })
        compose.onNodeWithText("Download paused").assertExists()
        // Keeps the download paused for at least 300 ms, the lower bound checked on
        // pausedDurationMillis after the resume.
        Thread.sleep(300)
        // slower while the manage dialog is opened, so the download is still running when its Pause is tapped
        server.mediaBytesPerSecond = 16 * 1024
        notification(id)!!.tap("Resume")
        // pauseResumeCount is 1 after the first pause and resume.
        waitFor("the resume") { state("movie_101")!!.run { downloadStatus == "DOWNLOADING" && pauseResumeCount == 1 } }
        assertTrue(state("movie_101")!!.pausedDurationMillis >= 300)

        // the manage dialog's Pause; the notification resumes it again
        compose.await("progress") { shown("Downloading movie") }
        // The progress row opens the manage dialog.
        click("Downloading movie")
        compose.await("the dialog") { shown("Pause") }
        click("Pause")
        waitFor("the second pause") { fetchStatus(id) == Status.PAUSED && state("movie_101")?.downloadStatus == "PAUSED" }
        compose.onNodeWithText("Download is paused", substring = true).assertExists()
        click("Close")
        // Back to 64 KiB per second, so the rest finishes quickly.
        server.mediaBytesPerSecond = 64 * 1024
        notification(id)!!.tap("Resume")
        waitFor("the second resume") { state("movie_101")!!.run { downloadStatus == "DOWNLOADING" && pauseResumeCount == 2 } }
        // Read right after the second resume, it holds the total of both pauses.
        val paused = state("movie_101")!!.pausedDurationMillis
        waitFor("completion") { state("movie_101")?.downloadStatus == "COMPLETED" && fetchRecords().isEmpty() }

        // The whole file, 256 KiB, was written despite two pauses.
        assertEquals(262144L, File(downloads, "Monsoon Letters.mp4").length())
        // the completed download keeps the paused total of its two pauses
        assertEquals(paused, state("movie_101")!!.pausedDurationMillis)
    }

    @Test
    fun cancelFailoverToTheNextLinkAndRetry() {
        // At 32 KiB per second, each 256 KiB file takes about eight seconds, so every cancel lands
        // mid-transfer.
        server.mediaBytesPerSecond = 32 * 1024
        val id = downloadMovie(101)
        notification(id)!!.tap("Cancel")
        // Cancelling removes both the Realm row and the Fetch record.
        waitFor("the cancel") { state("movie_101") == null && fetchRecords().isEmpty() }
        // The download's notification goes too.
        assertNull(notification(id))

        // cancelled from the manage dialog
        compose.await("the download action") { shown("Download") }
        click("Download")
        chooseInDialog()
        // Waits for the new download's state and notification before its dialog is opened.
        started(101)
        click("Downloading movie")
        compose.await("the dialog") { shown("Cancel") }
        click("Cancel")
        // A cancel from the dialog clears the same two places.
        waitFor("the second cancel") { state("movie_101") == null && fetchRecords().isEmpty() }
        click("Close")

        // the mirrors go down while the download is paused: on resume the next link is tried, then it fails
        click("Download")
        chooseInDialog()
        // first is the Fetch id of this third download.
        val first = started(101)
        notification(first)!!.tap("Pause")
        waitFor("the pause") { state("movie_101")?.downloadStatus == "PAUSED" }
        // Both mirrors go down while the download is paused, so the resume fails on cdn1 and then
        // tries cdn2.
        server.downServers += listOf("cdn1", "cdn2")
        notification(first)!!.tap("Resume")
        waitFor("the failure") { state("movie_101")?.downloadStatus == "FAILED" && fetchRecords().isEmpty() }
        // Shows that the second link was requested before the download failed.
        assertTrue(server.requests.any { it.path == "/cdn2/media/file-1012.mp4" })
        state("movie_101")!!.run {
            // Both of the 2 links were tried, and the code is Fetch's REQUEST_NOT_SUCCESSFUL.
            assertEquals(listOf(2, 2, Error.REQUEST_NOT_SUCCESSFUL.value), listOf(attemptedUrlCount, totalAvailableUrlCount, errorCode))
            assertTrue(errorMessage!!, errorMessage!!.endsWith("(tried 2 of 2 sources)"))
        }

        // Retry from the manage dialog once the mirrors are back: the new download keeps its own state
        server.downServers.clear()
        // No pace, so the retried download runs at full speed.
        server.mediaBytesPerSecond = 0
        compose.await("the failed download") { shown("Download failed") }
        click("Download failed")
        // Retry reopens the quality dialog, which starts a new download.
        click("Retry")
        chooseInDialog()
        waitFor("the retried download") { state("movie_101")?.downloadStatus == "COMPLETED" }
        assertEquals(262144L, File(downloads, "Monsoon Letters.mp4").length())
        // The new download counts its own links: 1 tried, not the 2 of the failed attempt.
        assertEquals(1, state("movie_101")!!.attemptedUrlCount)
    }

    @Test
    fun aLocalFileErrorFailsWithoutTryingTheOtherLinks() {
        // a chosen folder that is a file: the download file cannot be created there
        val notAFolder = File(app.filesDir, "not-a-folder").apply { writeText("x") }
        // The slow first download keeps the service running while the second one fails.
        server.mediaBytesPerSecond = 16 * 1024
        enqueue(101, "Monsoon Letters", listOf(link(1012)))
        // Lets the service start for the first download before the second is enqueued.
        waitFor("the service") { service != null && state("movie_101")?.downloadStatus == "DOWNLOADING" }
        // The location's path is a plain file, so the download file cannot be created beneath it.
        enqueue(102, "Kabaddi Nights", listOf(link(1022), link(1022, 2)), DownloadLocation(null, notAFolder.path))
        waitFor("the failure") { state("movie_102")?.downloadStatus == "FAILED" }
        state("movie_102")!!.run {
            // A local error stops after the first of the 2 links.
            assertEquals(listOf(Error.FILE_NOT_CREATED.value, 1, 2), listOf(errorCode, attemptedUrlCount, totalAvailableUrlCount))
            assertTrue(errorMessage!!, errorMessage!!.startsWith("Unable to create download file"))
        }
        // The server never received a request for either link of file 1022.
        assertTrue(server.requests.none { it.path.endsWith("file-1022.mp4") })
    }

    @Test
    fun episodeDownloadAsksForTheEpisodesFilesFirst() {
        launch(Intent(app, SeriesDetailsScreen::class.java).putExtra("series.id", 201), "Low Tide")
        downloadEpisode("Low Tide")
        // Episode states are keyed by series id and episode id, so episode 201102 of series 201 is
        // episode_201_201102.
        waitFor("the episode") { state("episode_201_201102")?.downloadStatus == "COMPLETED" }
        // The episode's file data is requested once, by episode id, before the transfer.
        assertEquals(201102, server.requests("get-episode-file-data").single().body!!["episodeID"].asInt)
        val done = state("episode_201_201102")!!
        // Episode files are named with the season and episode numbers, then the title.
        val file = File(downloads, "S01E02_Low Tide.mp4")
        assertEquals(listOf(201, 201102, "720p", file.path), listOf(done.seriesID, done.episodeID, done.selectedQuality, done.downloadPath))
        assertEquals(262144L, file.length())
    }

    @Test
    fun downloadsScreenListsPlaysAndRemovesDownloads() {
        // empty states
        launch(Intent(app, DownloadsScreen::class.java), "No Downloaded Movies")
        click("Series")
        compose.await("no series") { shown("No Downloaded Series") }

        downloadMovie(101)
        launch(Intent(app, SeriesDetailsScreen::class.java).putExtra("series.id", 201), "Low Tide")
        downloadEpisode("The Lamp")
        downloadEpisode("Low Tide")
        // Episodes 201101 and 201102 both complete before the slow movie starts.
        waitFor("the episodes") { listOf(1, 2).all { state("episode_201_20110$it")?.downloadStatus == "COMPLETED" } }
        // At 8 KiB per second, movie 105's 256 KiB takes about 32 seconds, so it is still
        // downloading for the rest of the test.
        server.mediaBytesPerSecond = 8 * 1024
        downloadMovie(105)

        // the More tab's link, and the bottom bar's download item while a download runs
        launch(Intent(app, MoreOptionsScreen::class.java), "Downloads")
        // The first Downloads text is the More screen's link. Its start is read from the queue
        // without launching it.
        compose.onAllNodesWithText("Downloads")[0].performClick()
        assertEquals(DownloadsScreen::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // A second Downloads text appears only while a download runs: the bottom bar's item.
        compose.await("the bottom bar item") { compose.onAllNodesWithText("Downloads").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("Downloads")[1].performClick()
        // This start is then launched for real.
        launch(shadowOf(app).nextStartedActivity.also { assertEquals(DownloadsScreen::class.java.name, it.component!!.className) }, "Movies")

        compose.await("the running download") { shown("Downloading") }
        waitForPoster("Iron Harbor")
        click("Series")
        compose.await("the series") { shown("2 episodes") }
        // "remove all" of the series
        compose.onNodeWithContentDescription("Delete all downloads").performClick()
        // Confirms in the delete dialog.
        click("Delete")
        waitFor("the series removal") { listOf(1, 2).all { state("episode_201_20110$it") == null } }
        // Deleting the series also removes both episode files.
        assertFalse(File(downloads, "S01E01_The Lamp.mp4").exists() || File(downloads, "S01E02_Low Tide.mp4").exists())
        compose.await("no series") { shown("No Downloaded Series") }

        // a downloaded movie plays from its file
        click("Movies")
        waitForPoster("Monsoon Letters")
        // The poster opens the movie's details, which launch brings up from the queued intent.
        compose.onNodeWithContentDescription("Monsoon Letters").performClick()
        launch(shadowOf(app).nextStartedActivity, "Play movie")
        click("Play movie")
        // Play movie starts the player with the movie's id.
        val player = shadowOf(app).nextStartedActivity
        assertEquals(listOf(MoviePlayerScreen::class.java.name, 101), listOf(player.component!!.className, player.getIntExtra("movie.id", 0)))
        launch(player, null)
        // This log line shows the player took the downloaded file.
        waitFor("the player") { ShadowLog.getLogsForTag("ElneVia.MoviePlayerScreen.setupMediaSource").any { it.msg == "Playing downloaded file: Monsoon Letters.mp4" } }

        // the legacy list shows it too; delete from the downloads screen removes file and state
        launch(Intent(app, DownloadedMoviesScreen::class.java), "Monsoon Letters")
        launch(Intent(app, DownloadsScreen::class.java), "Movies")
        waitForPoster("Monsoon Letters")
        // Picks the Delete button inside the Monsoon Letters card, not another card's.
        compose.onNode(hasContentDescription("Delete") and hasAnyAncestor(hasContentDescription("Monsoon Letters"))).performClick()
        click("Delete")
        waitFor("the movie removal") { state("movie_101") == null }
        assertFalse(File(downloads, "Monsoon Letters.mp4").exists())
        // Only movie 105, still running, keeps a state.
        assertEquals(setOf("movie_105"), stateIds())
    }

    @Test
    fun processStartRestartsTheServiceForDownloadsStillActive() {
        server.mediaBytesPerSecond = 32 * 1024
        // enqueue keeps service intents queued, so no service runs before the restart.
        val paused = enqueue(102, "Kabaddi Nights", listOf(link(1022)))
        FetchManager.getFetch().pause(paused)
        waitFor("the pause", system = false) { fetchStatus(paused) == Status.PAUSED }
        val running = enqueue(101, "Monsoon Letters", listOf(link(1012)))
        waitFor("the transfer", system = false) { fetchStatus(running) == Status.DOWNLOADING }

        restartProcess()
        shadowOf(Looper.getMainLooper()).idle()
        // The sequence stops at the first null, so it drains every start the new onCreate queued.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        // Exactly one start, for the running download; the paused one gets none.
        assertEquals(listOf(DownloadService.ACTION_START to running), started.map { it.action to it.getIntExtra(DownloadService.EXTRA_DOWNLOAD_ID, 0) })
        // Sent again as the system would, so the next waitFor delivers them to a new service.
        started.forEach { app.startForegroundService(it) }

        // the service follows it to the end; the paused one waits
        waitFor("the resumed download") { state("movie_101")?.downloadStatus == "COMPLETED" }
        assertEquals(262144L, File(downloads, "Monsoon Letters.mp4").length())
        // The paused download is still paused in Fetch.
        assertEquals(Status.PAUSED, fetchStatus(paused))
    }

    @Test
    fun serviceStartMapsEachFetchStatusOntoTheDownloadState() {
        // No pace, so this one finishes fast. Only Fetch is watched, because no service runs yet.
        val completed = enqueue(101, "Monsoon Letters", listOf(link(1012)))
        waitFor("the completed transfer", system = false) { fetchStatus(completed) == Status.COMPLETED }
        // The remaining three run slowly, so pause and cancel catch them mid-transfer.
        server.mediaBytesPerSecond = 16 * 1024
        // The server has no file at this path, so Fetch fails the download.
        val failed = enqueue(102, "Kabaddi Nights", listOf("${server.baseUrl}/cdn1/media/missing"))
        val paused = enqueue(103, "The Spice Route", listOf(link(1032)))
        val cancelled = enqueue(104, "Red Fort Run", listOf(link(1042)))
        // Fetch's calls chain: one download is paused and another cancelled.
        FetchManager.getFetch().pause(paused).cancel(cancelled)
        waitFor("Fetch's statuses", system = false) {
            listOf(fetchStatus(failed), fetchStatus(paused), fetchStatus(cancelled)) == listOf(Status.FAILED, Status.PAUSED, Status.CANCELLED)
        }

        // A start for just one id is expected to bring every Fetch record into Realm. The
        // completed one becomes COMPLETED, the failed one FAILED with its HTTP error, and the
        // cancelled one loses its row.
        DownloadService.start(app, paused)
        waitFor("the restore") { state("movie_101")?.downloadStatus == "COMPLETED" && state("movie_102")?.downloadStatus == "FAILED" && state("movie_104") == null }
        assertEquals(Error.HTTP_NOT_FOUND.value, state("movie_102")!!.errorCode)
        // the paused one stays, with its notification offering Resume; the finished ones leave Fetch
        assertEquals(listOf(paused), fetchRecords().map { it.id })
        waitFor("the paused notification") { notification(paused)?.title() == "Download paused" }
    }

    @Test
    fun cleanupWorkerIsScheduledOnceAndRemovesOnlyStaleStates() {
        val work = WorkManager.getInstance(app)
        val scheduled = work.getWorkInfosForUniqueWork("download_state_cleanup").get().single()
        // Repeats every 24 hours: 24 × 3,600 × 1,000 = 86,400,000 ms.
        assertEquals(24 * 3600 * 1000L, scheduled.periodicityInfo!!.repeatIntervalMillis)
        restartProcess()
        // As unique work, it keeps the same id after the restart's onCreate instead of gaining a
        // second entry.
        assertEquals(scheduled.id, work.getWorkInfosForUniqueWork("download_state_cleanup").get().single().id)

        // one download paused in Fetch (still active there)
        server.mediaBytesPerSecond = 16 * 1024
        // A Request's id comes from its URL and file path, so a second Request with the same two
        // gives the id used to pause it.
        val live = Request(link(1001), File(downloads, "f.mp4").path).id
        FetchManager.getFetch().enqueue(Request(link(1001), File(downloads, "f.mp4").path), null, null).pause(live)
        val states = app.downloadStateManager
        // Five states: 101 is paused and held by Fetch, 103 points at Fetch id 4242, which Fetch
        // does not hold, 104 has no Fetch id, 106 is cancelled and 107 is completed.
        listOf(Triple(101, live.toLong(), "PAUSED"), Triple(103, 4242L, "DOWNLOADING"), Triple(104, 0L, "QUEUED"),
            Triple(106, 66L, "CANCELLED"), Triple(107, 77L, "COMPLETED"))
            .forEach { (movie, id, status) -> states.createOrUpdateMovieDownloadState(movie, id, status) }
        // Waits until all five appear in the flow and Fetch's pause has landed.
        waitFor("the states", system = false) { states.downloadStatesFlow.value.size == 5 && fetchStatus(live) == Status.PAUSED }

        // Runs the worker directly, outside WorkManager's schedule.
        val result = TestListenableWorkerBuilder<DownloadStateCleanupWorker>(app).build().startWork()
        waitFor("the worker", system = false) { result.isDone }
        assertTrue(result.get() is ListenableWorker.Result.Success)
        // cancelled ones and active ones Fetch no longer runs go; finished, unassigned and live ones stay
        assertEquals(setOf("movie_101", "movie_104", "movie_107"), stateIds())
    }
}
