/*
 * Defines the Realm record for one download: where it stands, how far it got, how long it took,
 * and its retries and last error. The companion object builds the primary key from the content
 * ids.
 */
package com.elnevia.movies.entities

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

/**
 * Persistent state of one movie or episode download, keyed by an id built from the content's ids.
 * downloadStatus: QUEUED / DOWNLOADING / PAUSED / COMPLETED / FAILED / CANCELLED;
 * currentPhase: REQUESTING / QUEUING / PROCESSING / CONNECTING / CONNECTED / WAITING_NETWORK / DOWNLOADING.
 */
class DownloadState : RealmObject {
    /**
     * Set from the companion helpers. Movie 42 gives "movie_42", and series 7 episode 3 gives
     * "episode_7_3". The two prefixes differ, so a movie key and an episode key cannot collide.
     */
    @PrimaryKey
    var id: String = ""
    /**
     * MovieDetailsScreen narrows this to Int with toInt() for its progress, pause and cancel
     * calls.
     */
    var downloadID: Long = 0L
    var contentType: String = ""
    var movieID: Int = 0
    var seriesID: Int = 0
    var episodeID: Int = 0

    /**
     * Stored as plain text, so readers compare it against literal names such as "COMPLETED".
     */
    var downloadStatus: String = ""
    var currentPhase: String? = null
    var progress: Float = 0f
    var downloadedBytes: Long = 0L
    var totalBytes: Long = 0L
    var downloadPath: String = ""
    var downloadLocationUri: String? = null
    var selectedQuality: String = ""
    var selectedFormat: String = ""
    var attemptedUrlCount: Int = 0
    var totalAvailableUrlCount: Int = 0

    var lastUpdated: Long = 0L
    var downloadStartedTimestamp: Long = 0L
    var downloadCompletedTimestamp: Long = 0L
    var totalDurationMillis: Long = 0L
    var averageSpeedBytesPerSecond: Long = 0L
    var peakSpeedBytesPerSecond: Long = 0L
    var lastPauseTimestamp: Long = 0L
    var pausedDurationMillis: Long = 0L
    var pauseResumeCount: Int = 0
    var networkWaitTimeMillis: Long = 0L

    var retryCount: Int = 0
    var lastRetryTimestamp: Long = 0L
    var errorCode: Int = 0
    var errorMessage: String? = null
    var errorPhase: String? = null
    var errorUrl: String? = null
    var errorTimestamp: Long = 0L

    companion object {
        fun generateIdForMovie(movieID: Int): String = "movie_$movieID"

        fun generateIdForEpisode(seriesID: Int, episodeID: Int): String = "episode_${seriesID}_$episodeID"
    }
}
