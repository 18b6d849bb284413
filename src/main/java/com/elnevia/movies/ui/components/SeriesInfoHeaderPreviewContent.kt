/*
 * Holds one Series and renders it through the SeriesInfoHeader composable when Content is called.
 */
package com.elnevia.movies.ui.components

import androidx.compose.runtime.Composable
import com.elnevia.movies.entities.Series

internal class SeriesInfoHeaderPreviewContent(private val series: Series) {
 @Composable
 fun Content(){
     SeriesInfoHeader(series)
 }

}
