package com.elnevia.movies.managers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Combines DownloadStateManager data to provide a global, reactive view of all download activity.
 */
class GlobalDownloadStatusManager(private val downloadStateManager: DownloadStateManager) {
	/**
	 * Internal so HasActiveDownloadsCollector can log under this tag.
	 */
	internal val TAG = "GlobalDownloadStatusManager"

	// Coroutine scope for the manager's internal work
	private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

	/**
	 * A StateFlow that emits true if any video has a status of QUEUED, DOWNLOADING, or PAUSED.
	 */
	val hasActiveDownloads: StateFlow<Boolean> = HasActiveDownloadsFlow(downloadStateManager.downloadStatesFlow, this).stateIn(
		managerScope,
		SharingStarted.WhileSubscribed(5000L),
		false
	)

    /**
     * A StateFlow that emits the number of downloads with a status of QUEUED, DOWNLOADING, or PAUSED.
     */
	val activeDownloadsCount: StateFlow<Int> = ActiveDownloadsCountFlow(downloadStateManager.downloadStatesFlow).stateIn(
		managerScope,
		SharingStarted.WhileSubscribed(5000L),
		0
	)

    /**
     * A StateFlow that combines all active downloads progress into a single averaged value.
     */
    val overallProgress: StateFlow<Float> = OverallProgressFlow(downloadStateManager.downloadStatesFlow).stateIn(
        managerScope,
        SharingStarted.WhileSubscribed(5000L),
        0f
    )

	// --- Singleton Implementation ---
    companion object {
        // Volatile so a thread that skips the lock still sees the published instance.
        @Volatile
        private var INSTANCE: GlobalDownloadStatusManager? = null

        // Only the first call's downloadStateManager is used; later calls return the existing
        // instance and ignore their argument.
        fun getInstance(downloadStateManager: DownloadStateManager): GlobalDownloadStatusManager {
            return INSTANCE ?: synchronized(this) {
                // Rechecked inside the lock so two threads racing past the first check create only
                // one manager.
                INSTANCE ?: GlobalDownloadStatusManager(downloadStateManager).also { INSTANCE = it }
            }
        }
    }
}
