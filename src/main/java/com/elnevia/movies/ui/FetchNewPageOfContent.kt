/*
 * Fetches one dashboard page for the given categories, starting at offset, sized by the screen's
 * pageSize.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.managers.DashboardManager.DashboardMovieContent

fun MoviesListScreen.fetchNewPageOfContent(
    currentCategoryIds: List<Int>,
    offset: Int
): List<DashboardMovieContent> =
    dashboardManager.getCategorizedMoviesForDashboard(currentCategoryIds, offset, pageSize)
