/*
 * Orders episodes by ascending season number and leaves episodes within one season tied.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal class FindNextSeasonComparator<T> : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int = compareValues(a.seasonNumber, b.seasonNumber)
}
