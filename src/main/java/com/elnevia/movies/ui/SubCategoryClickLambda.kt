/*
 * Handles a tap on a dashboard section's title. It gives long-press haptic feedback, logs an
 * analytics event carrying the category title, and then opens the subcategory screen for that
 * category.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.elnevia.movies.managers.DashboardManager
import com.elnevia.movies.util.AnalyticsUtility

internal class SubCategoryClickLambda(
    private val haptic: HapticFeedback,
    private val screen: SeriesListScreen,
    private val item: DashboardManager.DashboardSeriesContent
) : () -> Unit {

    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        
        // Log subcategory click event
        val bundle = Bundle()
        bundle.putString("subcategory_name", item.categoryTitle)
        AnalyticsUtility.getInstance(screen).logEvent("series_subcategory_title_click", bundle)
        
        // The screen serves as the launching Context, and the category ID and title travel with
        // the intent as extras.
        val intent = Intent(screen, SubCategorySeriesScreen::class.java)
        intent.putExtra("subcategory.id", item.categoryId)
        intent.putExtra("subcategory.name", item.categoryTitle)
        screen.startActivity(intent)
    }
}
