/*
 * Reads the stored banner script from default shared preferences into screen state, then loads the
 * series list from the database.
 */
package com.elnevia.movies.ui

import android.content.Context
import androidx.preference.PreferenceManager

internal class SeriesListInitializer(
    private val localContext: Context,
    private val screen: SeriesListScreen
) {
    suspend operator fun invoke() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(localContext)
        screen.catgBannerAdScript.value = prefs.getString("catg_banner_ad", null)
        screen.loadFromDatabase()
    }
}
