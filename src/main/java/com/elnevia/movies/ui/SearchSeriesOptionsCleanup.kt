/*
 * Removes series-excluded entries from the selected search options when Series is chosen.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Effect for clearing series-excluded search options.
 */
internal suspend fun clearSeriesExcludedOptions(selectedSearchOptions: SnapshotStateList<String>, selectedContentType: MutableState<String>) {
    // For Movies the list is untouched, and removeAll drops every matching entry.
    if (selectedContentType.value == "Series") selectedSearchOptions.removeAll(SeriesExcludedOption)
}
