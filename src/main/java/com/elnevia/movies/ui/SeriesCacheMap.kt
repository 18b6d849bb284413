package com.elnevia.movies.ui

/**
 * LRU cache for series data by query parameters.
 * Stores paged series results keyed by search params + page number + sort options.
 */
    internal class SeriesCacheMap(
        private val cache: SearchResultsScreenSeries.SeriesCache
    ) : LinkedHashMap<String, SearchResultsScreenSeries.CacheEntry>(
        16,
        0.75f,
        true
    ) {
        /**
         * The map is access-ordered (third argument true), so once an insert makes it hold more
         * than maxEntries, the least recently used entry is evicted.
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, SearchResultsScreenSeries.CacheEntry>?): Boolean {
            return size > cache.maxEntries
        }
}
