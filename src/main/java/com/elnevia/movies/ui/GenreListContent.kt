package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyListScope

/**
 * Lazy list content builder that renders the full set of genre items with toggle callbacks.
 */
internal class GenreListContent(
    private val allGenres: List<String>,
    private val selectedGenres: List<String>,
    private val onGenreToggle: (String) -> Unit
) : Function1<LazyListScope, Unit> {
    /**
     * One item per entry in allGenres; the null key means items are tracked by position, not by
     * genre name.
     */
    override fun invoke(lazy_column: LazyListScope) = lazy_column.items(allGenres.size, null, GenreItemsContentType(GenreItemsKey, allGenres), GenreItemContent(allGenres, selectedGenres, onGenreToggle))
}
