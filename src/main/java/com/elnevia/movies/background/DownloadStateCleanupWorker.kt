/*
 * Removes stale download-state entries by comparing the app's download-state records with the
 * downloads that Fetch still reports as active. The worker first gets the Fetch instance and waits
 * for its set of active download IDs. It then scans a snapshot of the state map and collects the
 * IDs of cancelled entries and of entries that look active but have no active Fetch download. Only
 * when that list is non-empty does it call removeStates. Any thrown error asks WorkManager to
 * retry.
 */
package com.elnevia.movies.background

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.elnevia.movies.ElneViaApplication
import com.elnevia.movies.managers.FetchManager
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.Status
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class DownloadStateCleanupWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val tag = "DownloadStateCleanupWorker"
    /**
     * Makes sure the no-op debug message is logged at most once for this worker instance, even if
     * doWork runs again on it.
     */
    private val didLogNoop = AtomicBoolean(false)

    override suspend fun doWork(): Result {
        return try {
            // Without the custom application there is no state manager to read, so the run is
            // retried rather than reported as done.
            val application = applicationContext as? ElneViaApplication
                ?: return Result.retry()

            val downloadStateManager = application.downloadStateManager
            val fetch = FetchManager.getFetch()

            // Fetch is queried before the states are read, so each state is checked against the
            // same set of active IDs.
            val activeFetchDownloadIds = fetchActiveDownloadIds(fetch)

            // Stale: cancelled entries, or "active" entries whose download is no longer active in Fetch
            val staleStateIds = downloadStateManager.downloadStatesFlow.value.values
                .mapNotNull { state ->
                    when (state.downloadStatus) {
                        "CANCELLED" -> state.id
                        else -> {
                            // A zero downloadID means no Fetch download is linked, so the entry is
                            // kept. For example, a "DOWNLOADING" state with downloadID 42 is
                            // removed when Fetch reports only {7}, but kept when the set contains
                            // 42.
                            if (ACTIVE_STATUSES.contains(state.downloadStatus) && state.downloadID != 0L) {
                                if (!activeFetchDownloadIds.contains(state.downloadID.toInt())) {
                                    state.id
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        }
                    }
                }
                .distinct()

            // An empty list means nothing is removed, but the run still counts as a success.
            if (staleStateIds.isEmpty()) {
                if (!didLogNoop.getAndSet(true)) {
                    Log.d(tag, "No stale download states detected during cleanup.")
                }
                Result.success()
            } else {
                downloadStateManager.removeStates(staleStateIds)
                Log.i(tag, "Removed ${staleStateIds.size} stale download state entries.")
                Result.success()
            }
        } catch (t: Throwable) {
            Log.e(tag, "Cleanup failed: ${t.message}", t)
            Result.retry()
        }
    }

    /**
     * Suspends until the Fetch getDownloads callback delivers its list, then resumes with the IDs
     * of downloads in one of the active Fetch statuses.
     */
    private suspend fun fetchActiveDownloadIds(fetch: Fetch): Set<Int> {
        return suspendCancellableCoroutine { continuation ->
            fetch.getDownloads { downloads ->
                val activeIds = downloads
                    .filter { ACTIVE_FETCH_STATUSES.contains(it.status) }
                    .map { it.id }
                    .toSet()

                continuation.resume(activeIds)
            }
        }
    }

    companion object {
        private val ACTIVE_STATUSES = setOf(
            "QUEUED",
            "DOWNLOADING",
            "PAUSED"
        )

        /**
         * This set also holds ADDED, which the state-side set lacks, so a download Fetch has only
         * added still counts as active.
         */
        private val ACTIVE_FETCH_STATUSES: Set<Status> = setOf(
            Status.DOWNLOADING,
            Status.QUEUED,
            Status.ADDED,
            Status.PAUSED
        )
    }
}
