/*
 * Adds one lazy-list item for each series teaser in a dashboard category row, and lets the
 * screen's renderSeriesTeaser draw each one with its category and the long-press callback.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

import com.elnevia.movies.entities.SeriesTeaser
import com.elnevia.movies.managers.DashboardManager

internal class DashboardContentItemLambda(
    private val item: DashboardManager.DashboardSeriesContent,
    private val screen: SeriesListScreen,
    private val onSeriesLongPress: (Int) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(p1: LazyListScope) {
        val dashboardItem = item
        val seriesItems = dashboardItem.series
        // Compose rejects duplicate keys in one list, so the same series listed twice inside a
        // single category would fail.
        p1.items(
            items = seriesItems,
            // Keys are scoped to the category so the same series can appear in several rows
            key = { teaser: SeriesTeaser -> "${dashboardItem.categoryTitle}_${teaser.seriesID}" }
        ) { teaser: SeriesTeaser ->
            screen.renderSeriesTeaser(teaser, dashboardItem, onSeriesLongPress)
        }
    }
}
