/*
 * Seeds the screen's render state from default shared preferences and the launching intent.
 */
package com.elnevia.movies.ui

import android.content.Context
import androidx.preference.PreferenceManager

fun MoviesListScreen.initRenderState(localContext: Context) {
    val preferences = PreferenceManager.getDefaultSharedPreferences(localContext)
    catgBannerAdScript.value = preferences.getString("catg_banner_ad", null)

    // Without a categories extra, this defaults to categories 2 and 3, and the selected tab is
    // derived from the stored list.
    val incomingCategories = intent.getIntArrayExtra("categories")?.toList()
        ?: listOf(2, 3)
    categoriesState.value = incomingCategories
    selectedTabIndex.intValue = calculateTabIndex(categoriesState.value)
}
