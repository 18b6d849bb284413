/*
 * Extends a comparator so that ties are broken by descending episodeNumber, putting episode 5
 * before episode 2.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

fun Comparator<Episode>.sortEpisodesListThenByDescending(): Comparator<Episode> {
    return thenByDescending { it.episodeNumber }
}
