package com.elnevia.movies.ui

// Access-ordered map that evicts the least recently used entry once maxEntries is exceeded.
internal class MovieCacheMap(
    private val movieCache: SearchResultsScreenMovies.MovieCache
) : LinkedHashMap<String, SearchResultsScreenMovies.CacheEntry>(16, 0.75f, true) {
    /**
     * Runs after each insert; returning true drops the least recently accessed entry, capping size
     * at maxEntries.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, SearchResultsScreenMovies.CacheEntry>?): Boolean =
        size > movieCache.maxEntries
}
