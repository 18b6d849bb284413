/*
 * Renders a series image inside a column, passing the series image and name to RendererUtility and
 * filling all the space the column gives it.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.elnevia.movies.entities.Series
import com.elnevia.movies.ui.util.RendererUtility

private class SeriesItemImage(
    private val series: Series,
) : @Composable
((ColumnScope) -> Unit) {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The series name doubles as the image's alt text.
        RendererUtility.renderSeriesImage(
            image = series.seriesImage,
            altText = series.seriesName,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
