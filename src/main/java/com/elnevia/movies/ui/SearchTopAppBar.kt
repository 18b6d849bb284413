package com.elnevia.movies.ui

import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary
/**
 * Invocable top app bar factory.
 *
 * Creates TopAppBar with title, navigation icon, colors, and scroll behavior.
 *
 * @param scrollBehavior Top app bar scroll behavior for nested scroll handling
 * @param searchInfo Search query text for title display
 * @param series Series screen reference for navigation icon callback
 */
internal class SearchTopAppBar(
	private val scrollBehavior: TopAppBarScrollBehavior,
	private val searchInfo: String,
	private val series: SearchResultsScreenSeries
) {

	/**
	 * Renders TopAppBar with title, navigation icon, colors, and scroll behavior.
	 *
	 * Uses SearchInfoTitle and NavigationIcon for the slots.
	 * Applies theme colors: primary container, primary text title, white navigation icon.
	 */
	@Composable
	operator fun invoke() {
		// These wrappers are rebuilt on every recomposition. They only hold the query and screen
		// references, so nothing else carries over.
		val titleContent = SearchInfoTitle(searchInfo)
		val navigationIconContent = NavigationIcon(series)

		// The scrolled and resting containers both use primary, so the bar keeps its color under
		// scrolling content. Collapse works only if the screen attaches this behavior's nested
		// scroll connection.
		TopAppBar(
			title = { titleContent() },
			navigationIcon = { navigationIconContent() },
			colors = TopAppBarDefaults.topAppBarColors(
				containerColor = Primary,
				scrolledContainerColor = Primary,
				navigationIconContentColor = Color.White,
				titleContentColor = TextPrimary,
			),
			scrollBehavior = scrollBehavior
		)
	}
}
