/*
 * Handles a tap on a dashboard section title. It gives haptic feedback, logs an analytics event
 * naming the category, and then opens SubCategoryMoviesScreen for that category.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.elnevia.movies.managers.DashboardManager
import com.elnevia.movies.util.AnalyticsUtility

internal class OpenSubCategoryAction(
    private val haptic: HapticFeedback,
    private val screen: MoviesListScreen,
    private val item: DashboardManager.DashboardMovieContent
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        val eventBundle = Bundle().apply {
            putString("subcategory_name", item.categoryTitle)
        }
        AnalyticsUtility.getInstance(screen).logEvent("subcategory_title_click", eventBundle)
        // The screen acts as the Context here. The id and name are passed as Intent extras under
        // these keys, and the target must read them with the same strings.
        val intent = Intent(screen, SubCategoryMoviesScreen::class.java).apply {
            putExtra("subcategory.id", item.categoryId)
            putExtra("subcategory.name", item.categoryTitle)
        }
        screen.startActivity(intent)
    }
}
