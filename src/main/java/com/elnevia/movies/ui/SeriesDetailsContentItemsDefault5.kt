package com.elnevia.movies.ui

// Yields no content type for any item.
object SeriesDetailsContentNullKey5 : Function1<Any?, Nothing?> {
    /**
     * Every item gets the same null, so all items share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
