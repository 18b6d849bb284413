package com.elnevia.movies.ui

import com.elnevia.movies.entities.Series

/**
 * SeriesKeySelector - Key selector for paging
 */
private object SeriesKeySelector : (Series) -> Any {
    /**
     * Lazy grid keys must be unique, so a repeated seriesID throws at layout.
     */
    override fun invoke(series: Series): Any = series.seriesID
}
