/*
 * Orders episodes by ascending seasonNumber alone, so episodes from the same season compare as
 * equal.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

val sortEpisodesListCompareBy: Comparator<Episode> =
    compareBy<Episode> { it.seasonNumber }
