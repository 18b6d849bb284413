/*
 * Resets the shared applied-filter state to null, meaning no filter is applied.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class SubCategoryMoviesScreenRenderContentClearFilter(
    private val appliedFilterState: MutableState<ActiveFilter?>,
) : Function0<Unit> {
    override fun invoke() {
        appliedFilterState.value = null
    }
}
