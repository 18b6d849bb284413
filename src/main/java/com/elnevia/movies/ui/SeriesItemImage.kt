package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.elnevia.movies.entities.Series
import com.elnevia.movies.ui.util.RendererUtility

/**
 * Invocable card content rendering the series image.
 *
 * @param series Series entity for image rendering
 */
internal class SeriesItemImage(
	private val series: Series
) {

	/**
	 * Renders series image in grid cell with full size modifier.
	 *
	 * @param card ColumnScope for card layout context
	 */
	@Composable
	operator fun invoke(card: ColumnScope) {
		// fillMaxSize lets the image take all space the card's column allows. So the card's size
		// alone sets the image size.
		RendererUtility.renderSeriesImage(
			series.seriesImage,
			series.seriesName,
			Modifier.fillMaxSize()
		)
	}
}
