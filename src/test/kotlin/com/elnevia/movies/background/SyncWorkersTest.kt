/*
 * Runs each of the six like, watch-later and watch-record workers through a test WorkManager on a
 * synchronous executor, then checks the JSON body the server received for each action. Input comes
 * from the entities' toWorkManagerData(). The user is saved or cleared through UserManager before
 * enqueueing, and that decides whether bodies carry userID. run() enqueues one request, waits for
 * it to finish while idling the main looper, then idles once more so the listener's callbacks run
 * before assertions. Failures set on the server drive the error test.
 */
package com.elnevia.movies.background

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.elnevia.movies.freshDevice
import com.elnevia.movies.entities.LikedContent
import com.elnevia.movies.entities.User
import com.elnevia.movies.entities.WatchLaterEntry
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.standin.StandInServer
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The six sync workers, enqueued as the app enqueues them, run by WorkManager's test set-up. */
@RunWith(RobolectricTestRunner::class)
class SyncWorkersTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StandInServer

    /**
     * Shared fixtures: a like on movie 101, a watch-later entry on episode 201101, and a completed
     * watch record of movie 102.
     */
    private val like = LikedContent.forMovie(101)
    private val entry = WatchLaterEntry.forEpisode(201101)
    /**
     * watchDate is in milliseconds; 1_700_000_123_456 is later expected as 1_700_000_123 seconds,
     * so the 456 ms are dropped.
     */
    private val record = WatchRecord().apply {
        movieID = 102; watchDate = 1_700_000_123_456; totalContentDuration = 5_400_000; watchPosition = 5_350_000; completed = true
    }

    @Before
    fun setUp() {
        server = freshDevice(context as Application)
        // SynchronousExecutor runs each task on the thread that hands it over, rather than on a
        // background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // Starting logged out makes guest the default; a test that needs a user saves one first.
        UserManager(context).logout()
    }

    /**
     * Returns the last state seen even if the 15-second deadline passes first, so a stuck worker
     * fails the caller's assertion instead of hanging the run.
     */
    private fun run(worker: Class<out ListenableWorker>, input: Data): WorkInfo.State {
        val request = OneTimeWorkRequest.Builder(worker).setInputData(input).build()
        val workManager = WorkManager.getInstance(context)
        // result.get() blocks until the enqueue is committed, so getWorkInfoById finds the
        // request.
        workManager.enqueue(request).result.get()
        val deadline = System.currentTimeMillis() + 15_000
        var state = workManager.getWorkInfoById(request.id).get()!!.state
        while (!state.isFinished && System.currentTimeMillis() < deadline) {
            // Idling the main looper lets anything the worker posted there run while it waits.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            state = workManager.getWorkInfoById(request.id).get()!!.state
        }
        // the listener's onResponse/onError is posted to the main thread
        shadowOf(Looper.getMainLooper()).idle()
        return state
    }

    private fun runSaves() {
        assertEquals(WorkInfo.State.SUCCEEDED, run(LikeSynchronizer::class.java, like.toWorkManagerData()))
        assertEquals(WorkInfo.State.SUCCEEDED, run(WatchLaterEntrySynchronizer::class.java, entry.toWorkManagerData()))
        assertEquals(WorkInfo.State.SUCCEEDED, run(WatchRecordSynchronizer::class.java, record.toWorkManagerData()))
    }

    /**
     * single() requires exactly one request with that action, and !! requires it to have a body.
     */
    private fun sent(action: String): JsonObject = server.requests(action).single().body!!

    @Test
    fun syncWorkersReachTheServerWithTheUsersIdWhenLoggedIn() {
        UserManager(context).saveUserAccount(User().apply { userID = 1; phone = "9876543210" })

        runSaves()
        sent("save-like").let {
            assertEquals(like.likeID, it["likeID"].asString)
            // Only the id for the item's own kind is set; the other two go out as 0.
            assertEquals(listOf(101, 0, 0), listOf(it["movieID"].asInt, it["seriesID"].asInt, it["episodeID"].asInt))
            assertEquals(1, it["userID"].asInt)
        }
        sent("save-watch-later-entry").let {
            assertEquals(entry.entryID, it["entryID"].asString)
            assertEquals(listOf(0, 0, 201101), listOf(it["movieID"].asInt, it["seriesID"].asInt, it["episodeID"].asInt))
            assertEquals(1, it["userID"].asInt)
        }
        sent("add-watch-record").let {
            assertEquals(record.watchID, it["watchID"].asString)
            // the record's date goes out in seconds, its duration and position in ms
            assertEquals(1_700_000_123L, it["watchDate"].asLong)
            assertEquals(102, it["movieID"].asInt)
            assertEquals(5_400_000L, it["totalContentDuration"].asLong)
            assertEquals(5_350_000L, it["watchPosition"].asLong)
            assertTrue(it["completed"].asBoolean)
            assertEquals(1, it["userID"].asInt)
        }

        // The deletes reuse the same items' data after their saves above.
        assertEquals(WorkInfo.State.SUCCEEDED, run(DeleteLikeSynchronizer::class.java, like.toWorkManagerData()))
        assertEquals(WorkInfo.State.SUCCEEDED, run(DeleteWatchLaterEntrySynchronizer::class.java, entry.toWorkManagerData()))
        assertEquals(WorkInfo.State.SUCCEEDED, run(DeleteWatchRecordSynchronizer::class.java, record.toWorkManagerData()))
        // a delete names only the item
        for ((action, key, id) in listOf(
            Triple("delete-like", "likeID", like.likeID),
            Triple("delete-watch-later-entry", "entryID", entry.entryID),
            Triple("delete-watch-record", "watchID", record.watchID)
        )) {
            assertEquals(id, sent(action)[key].asString)
            // Each delete body carries the item's id under its key and no userID.
            assertFalse(action, sent(action).has("userID"))
        }
    }

    @Test
    fun guestSavesGoWithoutAUserId() {
        // With setUp's logout in force, none of the three save bodies may include userID.
        runSaves()
        for (action in listOf("save-like", "save-watch-later-entry", "add-watch-record")) {
            assertFalse(action, sent(action).has("userID"))
        }
        assertEquals(like.likeID, sent("save-like")["likeID"].asString)
    }

    @Test
    fun serverErrorShowsTheWorkersToastAndReachesTheCrashLogWithoutFailingTheWork() {
        server.fail("save-watch-later-entry")

        // The work still reports SUCCEEDED although the server answered 500; the error surfaces
        // only as a toast and a crash-log entry.
        assertEquals(WorkInfo.State.SUCCEEDED, run(WatchLaterEntrySynchronizer::class.java, entry.toWorkManagerData()))

        assertEquals("Unable to save watch later entry to server", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics")
            .any { it.throwable?.message?.startsWith("Invalid http status code: 500") == true })
    }
}
