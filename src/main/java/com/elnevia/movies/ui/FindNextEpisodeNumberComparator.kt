/*
 * Orders episodes with the given comparator and breaks its ties by ascending episode number.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal class FindNextEpisodeNumberComparator<T>(private val thenBy: Comparator<Episode>) : Comparator<Episode> {
    /**
     * For example, with a season comparator, S1E3 and S1E1 tie on season, so E1 sorts first.
     */
    override fun compare(a: Episode, b: Episode): Int = thenBy.compare(a, b).let { if (it == 0) compareValues(a.episodeNumber, b.episodeNumber) else it }
}
