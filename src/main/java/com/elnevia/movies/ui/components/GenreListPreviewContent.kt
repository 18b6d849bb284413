/*
 * Holds a genre list and renders it through SeriesGenreAndTagList with the string "Genres".
 */
package com.elnevia.movies.ui.components

import androidx.compose.runtime.Composable

internal class GenreListPreviewContent(private val genres: List<String>) {
    @Composable
    fun Content() {
        SeriesGenreAndTagList(genres, "Genres")
    }

}
