/*
 * Click callback that marks its index as selected by writing the shared MutableState.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class SeriesImdbInfoDialogSelectAction(
    private val index: Int,
    private val selectedIndex: MutableState<Int>,
) : Function0<Unit> {
    override fun invoke() {
        selectedIndex.value = index
    }
}
