/*
 * Logs the ID of an enqueued download at debug level under the SeriesDetailsScreen tag.
 */
package com.elnevia.movies.ui

import android.util.Log

internal object EpisodeDownloadEnqueuedLogger : (Int) -> Unit {
    override fun invoke(it: Int) { Log.d("SeriesDetailsScreen", "Episode download enqueued with ID: $it") }
}
