/*
 * Orders episodes by ascending seasonNumber, and chaining updateWatchNextEpisodeThenBy onto it
 * orders them within each season.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

val updateWatchNextEpisodeCompareBy: Comparator<Episode> =
    compareBy<Episode> { it.seasonNumber }
