package com.elnevia.movies.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

import com.elnevia.movies.ui.theme.TextPrimary
/**
 * Invocable top app bar title renderer.
 *
 * Renders app bar title with search query text.
 *
 * @param searchInfo Search query text for display
 */
internal class SearchInfoTitle(
	private val searchInfo: String
) {

	/**
	 * Renders title text on a single line with ellipsis overflow.
	 *
	 * Displays "Searching Series: {searchInfo}" with titleMedium typography
	 * and the primary text color.
	 */
	@Composable
	operator fun invoke() {
		// One line with ellipsis keeps the bar height fixed for long queries. For example, "star"
		// shows as "Searching Series: star".
		Text(
			text = "Searching Series: $searchInfo",
			modifier = Modifier.fillMaxWidth(),
			color = TextPrimary,
			overflow = TextOverflow.Ellipsis,
			maxLines = 1,
			style = MaterialTheme.typography.titleMedium
		)
	}
}
