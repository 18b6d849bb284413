/*
 * Shows a three-column paged grid of series that match search criteria passed in as intent extras,
 * with sort controls above it. renderContent turns the prefixed extras into a parameter map. It
 * builds a Pager keyed on that map and on the chosen sort option and order, then hands the
 * resulting LazyPagingItems to SeriesGrid. Each page is loaded by SearchSeriesPagingSource on the
 * IO dispatcher, and changing a sort choice recreates the pager so paging starts over with a fresh
 * source. Tapping a card opens a details screen, while long-pressing stores the series in state so
 * a details bottom sheet appears until it is dismissed.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.util.Log
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.elnevia.movies.entities.Series
import com.elnevia.movies.entities.SortOption
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder
import com.elnevia.movies.managers.SeriesManager
import com.elnevia.movies.ui.components.FilterBar
import com.elnevia.movies.ui.theme.PopupButtonTextColor
import com.elnevia.movies.ui.theme.Primary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchResultsScreenSeries : ActivityBase2() {
    /**
     * Created with the activity, so cached pages live only as long as this activity instance.
     */
    internal val seriesCache = SeriesCache()

    /**
     * Each option's value, not its label, reaches the paging source as sortBy through
     * selectedSortOption.value; the first entry is the initial choice.
     */
    private val sortOptions = listOf(
        SortOption("By IMDB Rating", "imdb_rating"),
        SortOption("By Release Date", "tvdb_firstAired"),
        SortOption("By Name", "dfolder"),
    )

    /**
     * The first entry, descending, is the initial order, and its value is what the paging source
     * receives as sortOrder.
     */
    private val sortOrders = listOf(
        SortOrder("DESC", "desc"),
        SortOrder("ASC", "asc")
    )

    /**
     * One cached page of results together with the absolute wall-clock time, in milliseconds,
     * after which it is no longer served.
     */
    internal data class CacheEntry(
        val data: List<Series>,
        val expirationTime: Long
    ) {
        // The comparison is strict, so an entry read at exactly expirationTime still counts as
        // valid.
        fun isExpired(): Boolean = System.currentTimeMillis() > expirationTime
    }

    // Thread-safe cache of loaded search result pages
    internal inner class SeriesCache {
        /**
         * The third constructor argument, true, switches the map to access order, so every get or
         * put moves that key to the young end and the eldest entry is the least recently used one.
         */
        private val cache = object : LinkedHashMap<String, CacheEntry>(8, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CacheEntry>?): Boolean {
                // This runs only after an insertion, by which point construction is finished and
                // maxEntries is set even though it is declared below. Inserting a ninth key drops
                // the least recently used page, so at most 8 remain.
                return size > maxEntries
            }
        }

        /**
         * 10 * 60 * 1000 = 600000 ms, added to the current time when a page is stored.
         */
        private val cacheDurationMillis = 10 * 60 * 1000 // 10 minutes
        internal val maxEntries = 8

        /**
         * Returns null both for a missing key and for an expired one. Because the map is
         * access-ordered, a hit also refreshes that page's position for eviction, and every read
         * and write holds the map's own lock.
         */
        fun get(page: Int, searchParams: Map<String, String>, sortBy: String, sortOrder: String): List<Series>? {
            val key = cacheKey(page, searchParams, sortBy, sortOrder)
            synchronized(cache) {
                val entry = cache[key]
                if (entry != null) {
                    // Expired entries are only removed lazily here on read; otherwise they stay
                    // until evicted by size or cleared.
                    if (entry.isExpired()) {
                        cache.remove(key)
                        return null
                    }
                    return entry.data // Return direct reference, no defensive copy
                }
                return null
            }
        }

        fun put(page: Int, searchParams: Map<String, String>, sortBy: String, sortOrder: String, series: List<Series>) {
            // Because empty lists are never stored, a later get for that key returns null just as
            // on a miss, and the caller has to load again.
            if (series.isEmpty()) return // Don't cache empty results

            val key = cacheKey(page, searchParams, sortBy, sortOrder)
            synchronized(cache) {
                // Storing under an existing key replaces the entry and restarts its 10-minute
                // lifetime.
                cache[key] = CacheEntry(
                    data = series, // Direct reference, no defensive copy
                    expirationTime = System.currentTimeMillis() + cacheDurationMillis
                )
            }
        }

        fun clear() {
            synchronized(cache) {
                cache.clear()
            }
        }

        /**
         * For example, page 2 with sortBy "imdb_rating" and sortOrder "desc" yields "<hash of the
         * map>-imdb_rating-desc-2". Equal maps hash alike regardless of insertion order, so the
         * same search maps to the same key.
         */
        private fun cacheKey(page: Int, searchParams: Map<String, String>, sortBy: String, sortOrder: String): String {
            return "${searchParams.hashCode()}-$sortBy-$sortOrder-$page"
        }
    }

    // Paging source for series search results
    inner class SearchSeriesPagingSource(
        private val searchParams: Map<String, String>,
        private val sortBy: String,
        private val sortOrder: String,
        private val seriesManager: SeriesManager
    ) : PagingSource<Int, Series>() {

        /**
         * The network or disk work in loadSearchSeries is moved off the main thread onto the IO
         * dispatcher, and the paging params are passed through unchanged.
         */
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Series> =
            withContext(Dispatchers.IO) {
                loadSearchSeries(params, searchParams, seriesManager, sortBy, sortOrder)
            }

        /**
         * Picks the page nearest to where the user was, so a refresh resumes there. For example, a
         * closest page with prevKey 3 gives 4; if prevKey is null and nextKey is 2, it gives 1. If
         * no anchor or page is known, it returns null.
         */
        override fun getRefreshKey(state: PagingState<Int, Series>): Int? {
            return state.anchorPosition?.let { anchorPosition ->
                state.closestPageToPosition(anchorPosition)?.let { closestPage ->
                    closestPage.prevKey?.plus(1) ?: closestPage.nextKey?.minus(1)
                }
            }
        }
    }

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // Sort choices and the long-pressed series survive recomposition; changing either sort
        // value re-keys the pager below.
        var selectedSortOption by remember { mutableStateOf(sortOptions.first()) }
        var selectedSortOrder by remember { mutableStateOf(sortOrders.first()) }
        var selectedSeries by remember { mutableStateOf<Series?>(null) }

        // The map is rebuilt on every recomposition, but remember compares keys with equals, so
        // unchanged contents keep the same pager.
        val searchParams = mutableMapOf<String, String>()
        this@SearchResultsScreenSeries.intent.extras?.keySet()?.forEach { key ->
            if (key.startsWith("search_by_prefix")) {
                // For example, an extra "search_by_prefixgenre" becomes the parameter "genre";
                // extras without the prefix are ignored.
                val realKey = key.removePrefix("search_by_prefix")
                // getStringExtra returns null when the extra is not a String, and that case is
                // stored as an empty value.
                searchParams[realKey] = this@SearchResultsScreenSeries.intent.getStringExtra(key) ?: ""
            }
        }

        // For example, {genre=Drama, lang=en} becomes "genre: Drama, lang: en", which is passed to
        // the top bar.
        val searchByStringB = searchParams.map { (k, v) -> "$k: $v" }.joinToString(", ")

        // Keyed on the activity so one manager is reused across recompositions instead of being
        // created on each one.
        val seriesManager = remember(this) { SeriesManager(this) }

        // Behavior of top app bar (scroll)
        val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(
            rememberTopAppBarState()
        )

        val coroutineScope = rememberCoroutineScope()

        // Any change to these keys builds a new Pager and flow, so the grid reloads with the new
        // sort applied.
        val pager = remember(searchParams, selectedSortOption, selectedSortOrder) {
            // Pages of 40 are requested, with the next one fetched when the user is within 20
            // items of the edge. maxSize 200 keeps at most five such pages in memory, dropping far
            // ones as the user scrolls.
            Pager(
                config = PagingConfig(
                    pageSize = 40,
                    prefetchDistance = 20,
                    enablePlaceholders = false,
                    initialLoadSize = 40,
                    maxSize = 200
                ),
                pagingSourceFactory = {
                    SearchSeriesPagingSource(
                        searchParams = searchParams,
                        sortBy = selectedSortOption.value,
                        sortOrder = selectedSortOrder.value,
                        seriesManager = seriesManager
                    )
                }
            ).flow.cachedIn(coroutineScope)
        }

        // Collects the cached flow; cachedIn ties the loaded pages to the composition's coroutine
        // scope so recollection does not reload them.
        val series = pager.collectAsLazyPagingItems()
        // True only during the initial load or a full refresh, not while appending further pages,
        // and it drives the FilterBar's loading flag.
        val isRefreshing = series.loadState.refresh is LoadState.Loading
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        Scaffold(
            modifier = Modifier
                .background(Primary)
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                SearchTopAppBar(
                    scrollBehavior,
                    searchByStringB,
                    this@SearchResultsScreenSeries,
                )()
            },
            containerColor = Primary,
            content = { paddingValues ->

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Primary)
                        .padding(paddingValues) // Apply padding from Scaffold
                ) {
                    FilterBar(
                        sortOptions = sortOptions,
                        sortOrders = sortOrders,
                        appliedSortOption = selectedSortOption,
                        appliedSortOrder = selectedSortOrder,
                        onSortOptionSelected = { selectedSortOption = it },
                        onSortOrderSelected = { selectedSortOrder = it },
                        isLoading = isRefreshing,
                    )

                    SeriesGrid(
                        lazyPagingItems = series,
                        modifier = Modifier
                            .fillMaxSize() // Fill the available space after FilterBar
                            .background(Primary),
                        onSeriesLongPress = { series ->
                            // Handle long press
                            coroutineScope.launch {
                                // The series is set before show() suspends, so the sheet composed
                                // below already has its content when it opens.
                                selectedSeries = series
                                sheetState.show()
                            }
                        }
                    )

                    // Handle bottom sheet
                    selectedSeries?.let { series ->
                        SeriesDetailsBottomSheet(
                            series = series,
                            onDismiss = {
                                selectedSeries = null
                            }
                        )
                    }
                }
            }
        )
    }

    @Composable
    fun SeriesGrid(
        lazyPagingItems: LazyPagingItems<Series>,
        modifier: Modifier = Modifier,
        onSeriesLongPress: (Series) -> Unit
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            contentPadding = PaddingValues(4.dp),
            modifier = modifier
        ) {
            // With placeholders disabled, itemCount covers only loaded items; a null slot is
            // skipped rather than drawn.
            items(count = lazyPagingItems.itemCount) { index ->
                lazyPagingItems[index]?.let { series ->
                    SeriesItem(
                        series = series,
                        onLongPress = onSeriesLongPress
                    )
                }
            }

            // Footer for the append state: a spinner while the next page loads, or a retry button
            // that asks the paging source to repeat the failed load.
            when (lazyPagingItems.loadState.append) {
                is LoadState.Loading -> item { LoadingItem() }
                is LoadState.Error -> item { ErrorItem(onRetry = { lazyPagingItems.retry() }) }
                else -> {}
            }
            // The empty message appears only after a finished refresh returned nothing, not while
            // the first load is still running.
            if (lazyPagingItems.loadState.refresh is LoadState.NotLoading && lazyPagingItems.itemCount == 0) {
                item(span = EmptySpan) { EmptyStateMessage() }
            }
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun SeriesItem(series: Series, onLongPress: (Series) -> Unit) {
        Card(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .combinedClickable(
                    onLongClick = { onLongPress(series) },
                    onClick = {
                        // Handle normal click
                        val intent = Intent(
                            this@SearchResultsScreenSeries,
                            SeriesDetailsScreen::class.java
                        ).apply {
                            // The details screen receives only the series id under the key
                            // "series.id".
                            putExtra("series.id", series.seriesID)
                        }
                        startActivity(intent)
                    }
                )
                .animateContentSize()
        ) {
            // SeriesItemImage(series) returns something that is invoked here with the card's
            // column scope as receiver.
            SeriesItemImage(series)(this)
        }

    }

    @Composable
    fun LoadingItem() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Its own Center alignment overrides the Box's TopStart default, so the spinner sits
            // centred in the row.
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = Color.White
            )
        }
    }

    @Composable
    fun ErrorItem(onRetry: () -> Unit) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "An error occurred",
                color = Color.White
            )
            Spacer(modifier = Modifier.height(8.dp))
            // onRetry is bound by SeriesGrid to lazyPagingItems.retry(), which repeats only the
            // failed load.
            Button(onClick = onRetry) {
                Text(text = "Retry")
            }
        }
    }

    @Composable
    fun EmptyStateMessage() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "No series for this search.",
                color = PopupButtonTextColor,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    /**
     * For example, TAG("SearchSeriesPagingSource") gives
     * "ElneVia.SearchResultsScreenSeries.SearchSeriesPagingSource".
     */
    private fun TAG(msg: String): String {
        return "ElneVia.SearchResultsScreenSeries.$msg"
    }

    override fun tabIndex(): Int {
        // This screen reports tab index 0 to ActivityBase2.
        return 0;
    }
}
