package com.elnevia.movies.ui

/**
 * Option filtering rule -- excludes StarCast/Director/Tags from series search options.
 */
internal object SeriesExcludedOption : Function1<String, Boolean> {
    /**
     * Exact, case-sensitive matches; any other option string is kept.
     */
    override fun invoke(it: String): Boolean = listOf<String>("StarCast", "Director", "Tags").contains(it)
}
