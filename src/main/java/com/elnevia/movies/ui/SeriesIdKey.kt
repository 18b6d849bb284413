/*
 * Key function that keys each grid item by its seriesID.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Series

object SeriesIdKey : (Series) -> Any? {
    override fun invoke(it: Series) = it.seriesID
}
