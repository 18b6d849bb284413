/*
 * Holds a plot string and renders it through SeriesPlotSection when Content is composed.
 */
package com.elnevia.movies.ui.components

import androidx.compose.runtime.Composable

internal class SeriesPlotSectionPreviewContent(private val plot : String) {
    @Composable
    fun Content(){
        SeriesPlotSection(plot)
    }

}
