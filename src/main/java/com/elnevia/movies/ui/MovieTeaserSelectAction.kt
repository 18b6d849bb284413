/*
 * Handles tapping a movie teaser. It gives haptic feedback, logs an analytics event with the
 * category title and movie name, then opens MovieDetailsScreen for that movie. The screen serves
 * as the context for both the analytics instance and the intent.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.os.Bundle

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import com.elnevia.movies.entities.MovieTeaser
import com.elnevia.movies.managers.DashboardManager
import com.elnevia.movies.util.AnalyticsUtility

internal class MovieTeaserSelectAction(
    private val haptic: HapticFeedback,
    private val screen: MoviesListScreen,
    private val movieTeaser: MovieTeaser,
    private val categoryItem: DashboardManager.DashboardMovieContent,
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        val analyticsBundle = Bundle()
        analyticsBundle.putString("category_name", categoryItem.categoryTitle)
        analyticsBundle.putString("movie_name", movieTeaser.movieName)
        AnalyticsUtility.getInstance(screen)
            .logEvent("select_subcategory_movie_click", analyticsBundle)
        // The movie ID goes in as an Int extra under "movie.id", so whatever reads it must use
        // that same key and type.
        val movieDetailsIntent = Intent(screen, MovieDetailsScreen::class.java)
            .putExtra("movie.id", movieTeaser.movieID)
        screen.startActivity(movieDetailsIntent)
    }
}
