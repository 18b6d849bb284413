/*
 * Orders episodes by descending seasonNumber, so season 3 sorts before season 1.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Episode

val sortEpisodesListCompareByDescending: Comparator<Episode> =
    compareByDescending<Episode> { it.seasonNumber }
