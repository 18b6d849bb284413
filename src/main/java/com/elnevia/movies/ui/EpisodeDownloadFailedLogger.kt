/*
 * Logs a failed episode download at error level, with its episode ID, error code and message.
 */
package com.elnevia.movies.ui

import android.util.Log

internal object EpisodeDownloadFailedLogger : (Int, Int, String) -> Unit {
    override fun invoke(episodeID: Int, code: Int, errorMessage: String) { Log.e("SeriesDetailsScreen", "Episode download failed: $episodeID, Error: $code, Msg: $errorMessage") }
}
