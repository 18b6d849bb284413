/*
 * Records playback progress for the current movie or episode in the watch record store, then
 * queues a one-time WatchRecordSynchronizer job whose input data is built from that same record. A
 * stored record is reused when one is found; otherwise a new one is keyed by the content ID.
 * Content types other than MOVIE and EPISODE are ignored.
 */
package com.elnevia.movies.ui

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.elnevia.movies.background.WatchRecordSynchronizer
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.ui.MoviePlayerScreen.ContentType

/**
 * Extension fun to persist a given watch record.
 */
fun MoviePlayerScreen.persistWatchRecord(totalDuration: Long, currentPosition: Long) {
    when (contentType) {
        ContentType.MOVIE -> {
            val watchRecord = watchRecordManager.getWatchRecordForMovie(movieID)
                ?: WatchRecord().apply { movieID = this@persistWatchRecord.movieID }

            watchRecord.apply {
                watchDate = System.currentTimeMillis()
                totalContentDuration = totalDuration
                watchPosition = currentPosition
                // Counts the title as finished within its last minute. With 5,400,000 ms total,
                // any position from 5,340,000 ms counts. A total under 60,000 ms makes the
                // threshold negative, so the record is always completed.
                completed = currentPosition >= (totalDuration - 60000L)
            }
            watchRecordManager.saveWatchRecord(watchRecord)

            val syncWorkRequest = OneTimeWorkRequestBuilder<WatchRecordSynchronizer>()
                .setInputData(watchRecord.toWorkManagerData())
                .build()
            WorkManager.getInstance(this).enqueue(syncWorkRequest)
        }

        ContentType.EPISODE -> {
            val watchRecord = watchRecordManager.getWatchRecordForEpisode(episodeID)
                ?: WatchRecord().apply {
                    episodeID = this@persistWatchRecord.episodeID
                    // A new episode record gets its seriesID only when episode is loaded;
                    // otherwise seriesID is left unset here.
                    this@persistWatchRecord.episode?.let { currentEpisode ->
                        seriesID = currentEpisode.seriesID
                    }
                }

            watchRecord.apply {
                watchDate = System.currentTimeMillis()
                totalContentDuration = totalDuration
                watchPosition = currentPosition
                completed = currentPosition >= (totalDuration - 60000L)
            }
            watchRecordManager.saveWatchRecord(watchRecord)

            val syncWorkRequest = OneTimeWorkRequestBuilder<WatchRecordSynchronizer>()
                .setInputData(watchRecord.toWorkManagerData())
                .build()
            WorkManager.getInstance(this).enqueue(syncWorkRequest)
        }

        else -> {}
    }
}
