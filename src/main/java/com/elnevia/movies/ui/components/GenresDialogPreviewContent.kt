/*
 * Renders SeriesGenresDialog for the held genres and passes NoOpDismissAction, so its dismiss
 * callback does nothing.
 */
package com.elnevia.movies.ui.components

import androidx.compose.runtime.Composable

internal class GenresDialogPreviewContent(private val genres : List<String>) {

    @Composable
    fun Content(){
        SeriesGenresDialog(genres, NoOpDismissAction)
    }
}
