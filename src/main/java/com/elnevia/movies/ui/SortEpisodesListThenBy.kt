/*
 * Extends a comparator so that ties are broken by ascending episodeNumber, putting S1E2 before
 * S1E5.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

fun Comparator<Episode>.sortEpisodesListThenBy(): Comparator<Episode> {
    return thenBy { it.episodeNumber }
}
