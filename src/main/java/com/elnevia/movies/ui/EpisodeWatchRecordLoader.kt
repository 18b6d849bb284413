/*
 * Returns the watch record for the current episodeID from the watch-record manager, or null if the
 * manager has none.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.WatchRecord

internal fun MoviePlayerScreen.loadEpisodeWatchRecord(): WatchRecord? {
    return watchRecordManager.getWatchRecordForEpisode(episodeID)
}
