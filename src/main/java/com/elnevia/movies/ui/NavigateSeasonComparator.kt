/*
 * Orders episodes by ascending season number alone, so episodes in one season compare equal.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

internal class NavigateSeasonComparator<T> : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int = compareValues(a.seasonNumber, b.seasonNumber)
}
