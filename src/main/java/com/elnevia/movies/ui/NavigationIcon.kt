package com.elnevia.movies.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Invocable navigation icon for the top app bar.
 *
 * Creates IconButton with back navigation icon.
 *
 * @param series Series screen reference for back navigation action
 */
internal class NavigationIcon(
	private val series: SearchResultsScreenSeries
) {

	/**
	 * Renders IconButton with back navigation icon.
	 *
	 * Invokes BackNavigationAction on click and renders the shared icon content.
	 */
	@Composable
	operator fun invoke() {
		// A new back action is built on each recomposition. Both it and the icon content read the
		// same series screen.
		IconButton(
			onClick = BackNavigationAction(series),
			content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
		)
	}
}
