/*
 * Builds teaser keys by joining the section's composite key and the series ID, so key "top" with
 * ID 42 gives "top_42".
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.SeriesTeaser
import com.elnevia.movies.managers.DashboardManager

internal class CompositeKeyLambda(
    private val item: DashboardManager.DashboardSeriesContent
) : (SeriesTeaser) -> String {
    override fun invoke(seriesTeaser: SeriesTeaser): String {
        return "${item.compositeKey}_${seriesTeaser.seriesID}"
    }
}
