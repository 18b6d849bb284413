/*
 * Click handler for a series teaser that gives haptic feedback, logs an analytics event naming the
 * category and the series, and then opens the details screen for that series.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.os.Bundle

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import com.elnevia.movies.entities.SeriesTeaser
import com.elnevia.movies.managers.DashboardManager
import com.elnevia.movies.util.AnalyticsUtility

internal class SeriesTeaserDetailsLambda(
    private val haptic: HapticFeedback,
    private val screen: SeriesListScreen,
    private val categoryItem: DashboardManager.DashboardSeriesContent,
    private val seriesTeaser: SeriesTeaser
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // The bundle carries the row title under category_name and the series title under
        // series_name for the select_subcategory_series_click event, which is logged before
        // navigation.
        Bundle()
            .apply {
                putString(
                    "category_name",
                    categoryItem.categoryTitle
                )
                putString(
                    "series_name",
                    seriesTeaser.seriesName
                )
            }
            .let {
                AnalyticsUtility.getInstance(screen).logEvent(
                    "select_subcategory_series_click",
                    it
                )
            }
        // The screen is both the Intent's Context and the caller of startActivity. The details
        // screen gets only the series ID, under the series.id extra.
        screen.startActivity(
            Intent(
                screen,
                SeriesDetailsScreen::class.java
            ).apply {
                putExtra(
                    "series.id",
                    seriesTeaser.seriesID
                )
            }
        )
    }
}
