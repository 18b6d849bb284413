/*
 * Fetches one page of categorized series at the given offset, sized by the screen's page size.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.managers.DashboardManager

internal class SeriesListPageFetcher(
    private val screen: SeriesListScreen,
    private val offset: Int
) {
    operator fun invoke(): List<DashboardManager.DashboardSeriesContent> =
        screen.dashboardManager.getCategorizedSeriesForDashboard(offset, screen.pageSize)
}
