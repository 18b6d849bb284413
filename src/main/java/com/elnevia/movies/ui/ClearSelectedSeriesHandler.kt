/*
 * Zero-argument callback that clears the shared selected-series state by setting it to null,
 * leaving no series selected.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import com.elnevia.movies.entities.Series
import kotlin.jvm.internal.Lambda

internal class ClearSelectedSeriesHandler(
    private val selectedSeriesDelegate: MutableState<Series?>
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        selectedSeriesDelegate.value = null
    }
}
