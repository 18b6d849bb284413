/*
 * Slot content for a series teaser card that shows the series image and passes the series name
 * along with it.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.elnevia.movies.entities.SeriesTeaser
import com.elnevia.movies.ui.util.RendererUtility

internal class SeriesTeaserImageContent(
    private val seriesTeaser: SeriesTeaser
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // fillMaxSize makes the image take all the space the enclosing column gives it.
        RendererUtility.renderSeriesImage(
            seriesTeaser.seriesImage,
            seriesTeaser.seriesName,
            Modifier.fillMaxSize()
        )
    }
}
