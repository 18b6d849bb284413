package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.SortOption

/**
 * Invocable sort option selection callback.
 *
 * Stores the selected sort option in the applied sort option state.
 *
 * @param appliedSortOption Applied sort option state
 */
internal class SortOptionSelectAction(
	private val appliedSortOption: MutableState<SortOption>
) : (SortOption) -> Unit {

	/**
	 * Applies the selected sort option.
	 *
	 * @param newOption The sort option selected by user
	 */
	override fun invoke(newOption: SortOption) {
		// This replaces the applied option outright. Composables reading this state recompose
		// after the write.
		appliedSortOption.value = newOption
	}
}
