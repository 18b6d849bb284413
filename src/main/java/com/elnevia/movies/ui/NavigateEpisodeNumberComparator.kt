/*
 * Orders episodes with the given comparator; only when it reports zero does ascending episode
 * number decide.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal class NavigateEpisodeNumberComparator<T>(private val thenBy: Comparator<Episode>) : Comparator<Episode> {
    /**
     * For example, two episodes in season 2 tie on season, so episode 4 precedes episode 7.
     */
    override fun compare(a: Episode, b: Episode): Int = thenBy.compare(a, b).let { if (it == 0) compareValues(a.episodeNumber, b.episodeNumber) else it }
}
