package com.elnevia.movies.ui

import com.elnevia.movies.entities.WatchRecord

/**
 * Extension fun to load the stored movie watch record using the [watchRecordManager].
 */
fun MoviePlayerScreen.loadMovieRecord(): WatchRecord? = watchRecordManager.getWatchRecordForMovie(movieID)
