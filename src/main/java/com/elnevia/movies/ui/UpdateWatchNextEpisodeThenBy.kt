/*
 * Breaks ties by ascending episodeNumber, and after season ordering this yields S1E1, S1E2, S2E1.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

fun Comparator<Episode>.updateWatchNextEpisodeThenBy(): Comparator<Episode> {
    return thenBy { it.episodeNumber }
}
