/*
 * Handles a click on one genre or tag item by logging a section_click analytics event, then
 * sending the details screen to search for that item.
 */
package com.elnevia.movies.ui

import android.os.Bundle
import com.elnevia.movies.util.AnalyticsUtility

internal class GenreAndTagListItemClick(
    private val searchOption: String,
    private val context: MovieDetailsScreen,
    private val item: String
) : () -> Unit {
    override fun invoke() {
        // Drops "By " and lowercases, so "By Genre" is logged as "genre".
        val sectionType = searchOption.replace("By ", "").lowercase()
        AnalyticsUtility.getInstance(context).logEvent(
            "section_click",
            Bundle().apply {
                putString("section_type", sectionType)
                putString("section_value", item)
            }
        )
        // Runs only after the event is logged, passing the unmodified search option.
        context.navigateToSearchScreen(item, searchOption)
    }
}
