/*
 * Shows movie search results as a paged, sortable three-column grid. Search filters come from
 * intent extras whose keys carry a fixed prefix, plus an integer category. These are fed, together
 * with the sort option and order picked in the filter bar, into a Pager whose paging source loads
 * each page on the IO dispatcher. Picking a new sort rebuilds the Pager. Tapping a card opens the
 * movie's details screen, and long-pressing opens a details bottom sheet. The activity also holds
 * a small expiring LRU cache of movie lists, keyed by the same search inputs plus a page number.
 */
package com.elnevia.movies.ui

import android.content.Intent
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
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.SortOption
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.ui.components.FilterBar
import com.elnevia.movies.ui.theme.PopupButtonTextColor
import com.elnevia.movies.ui.theme.Primary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchResultsScreenMovies :ActivityBase2() {

    /**
     * The second argument of each option is its value, sent to the paging source as sortBy; the
     * first entry is the initial selection.
     */
    private val sortOptions = listOf(
        SortOption("By Downloads", "downloads"),
        SortOption("By Release Date", "mdate"),
        SortOption("By Name", "mname"),
        SortOption("By IMDB Rating", "imdbrating")
    )

    /**
     * The value of each order is sent as sortOrder; descending is listed first, so it is the
     * default.
     */
    private val sortOrders = listOf(
        SortOrder("DESC", "desc"),
        SortOrder("ASC", "asc")
    )

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun renderContent(innerPadding: androidx.compose.foundation.layout.PaddingValues) {
        // Both selections are remembered across recompositions, and they are remember keys of the
        // Pager below, so changing either starts a fresh paging stream.
        var appliedSortOption by remember { mutableStateOf(sortOptions.first()) }
        var appliedSortOrder by remember { mutableStateOf(sortOrders.first()) }

        val prefix = "search_by_prefix"
        // The map is rebuilt on every recomposition, but remember compares keys with equals, so a
        // map with the same entries keeps the existing Pager.
        val searchParams = mutableMapOf<String, String>()
        if (intent.extras != null) {
            val keys = intent.extras!!.keySet()
            if (keys != null) {
                for (key in keys) {
                    // Only prefixed extras become search parameters, with the prefix stripped, so
                    // an extra keyed "search_by_prefixtitle" with value "Dune" becomes title to
                    // Dune; a missing or non-string value is stored as an empty string.
                    if (key.startsWith(prefix)) {
                        val value = intent.getStringExtra(key)?:""
                        searchParams[key.removePrefix(prefix)] = value
                    }
                }
            }
        }

        // A missing extra gives 0, which falls to "All"; only codes 1 to 3 are named, and the raw
        // integer is what the paging source receives.
        val category = intent.getIntExtra("movie_category", 0);
        val categoryName = when(category) {
            1 -> "Bollywood"
            2 -> "Hollywood"
            3 -> "Dubbed Holly"
            else -> "All"
        }
        // For example "title: Dune, year: 2021"; the summary is empty when there are no prefixed
        // extras.
        val searchSummary = searchParams.entries.joinToString(", ") { (key, value) -> "$key: $value" }


        // Keyed on the activity, so one MovieManager is kept per activity instance across
        // recompositions.
        val movieManager = remember(this) {
            MovieManager(this)
        }

        val topAppBarState = rememberTopAppBarState()
        // Enter-always behaviour hides the bar on downward scroll and restores it on any upward
        // scroll; the Scaffold wires in its nested scroll connection.
        val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(state = topAppBarState)
        val coroutineScope = rememberCoroutineScope()

        // Pages are 40 items, the next page is requested when the user is within 20 items of the
        // loaded end, and at most 200 items are held before distant pages are dropped. The factory
        // builds a new paging source on every refresh or invalidation, capturing the current sort
        // values.
        val moviesFlow = remember(searchParams, appliedSortOption, appliedSortOrder) {
            Pager(
                config = PagingConfig(
                    pageSize = 40,
                    prefetchDistance = 20,
                    enablePlaceholders = false,
                    initialLoadSize = 40,
                    maxSize = 200
                ),
                pagingSourceFactory = {
                    SearchMoviesPagingSource(
                        searchParams,
                        category,
                        appliedSortOption.value,
                        appliedSortOrder.value,
                        movieManager
                    )
                }
            ).flow
        }

        val movies = moviesFlow.collectAsLazyPagingItems()
        // True only while a refresh load is running, that is, the first load or a reload, and not
        // while later pages are appended.
        val isLoading = movies.loadState.refresh is LoadState.Loading
        // A non-null value makes the details sheet appear below; dismissing the sheet resets it to
        // null.
        var selectedMovie by remember { mutableStateOf<Movie?>(null) }
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        Scaffold(
            modifier = Modifier
                .background(color = Primary)
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                SearchTopBarContent(scrollBehavior, categoryName, searchSummary, this@SearchResultsScreenMovies)()
            },
            containerColor = Primary
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Primary)
                    .padding(padding)
            ) {
                // Show filter bar
                FilterBar(
                    sortOptions = sortOptions,
                    sortOrders = sortOrders,
                    appliedSortOption = appliedSortOption,
                    appliedSortOrder = appliedSortOrder,
                    onSortOptionSelected = {
                        appliedSortOption = it
                    },
                    onSortOrderSelected = {
                        appliedSortOrder = it
                    },
                    isLoading = isLoading
                )

                // Long press records the movie first, then calls the suspending show on the sheet
                // state from the remembered coroutine scope.
                MovieGrid(
                    lazyPagingItems = movies,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Primary),
                    onMovieLongPress = { movie ->
                        selectedMovie = movie
                        coroutineScope.launch { sheetState.show() }
                    }
                )

                // Details sheet for the long-pressed movie
                selectedMovie?.let { movie ->
                    MovieDetailsBottomSheet(
                        movie = movie,
                        onDismiss = { selectedMovie = null }
                    )
                }
            }
        }
    }

    @Composable
    fun MovieGrid(
        lazyPagingItems: LazyPagingItems<Movie>,
        modifier: Modifier = Modifier,
        onMovieLongPress: (Movie) -> Unit
    ) {
        // Three fixed columns; the item builder returned by MovieGridScopeContent is invoked with
        // the grid's scope as receiver.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier,
            contentPadding = PaddingValues(4.dp)
        ) {
            MovieGridScopeContent(
                lazyPagingItems,
                this@SearchResultsScreenMovies,
                onMovieLongPress
            )(this)
        }
    }


    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun MovieItem(
        movie: Movie,
        onLongPress: (Movie) -> Unit
    ) {

        // The card keeps a 2:3 poster shape; a tap starts MovieDetailsScreen with the movie id
        // under the extra key "movie.id".
        Card(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .combinedClickable(
                    onLongClick = { onLongPress(movie) },
                    onClick = {
                        val intent = Intent(this, MovieDetailsScreen::class.java)
                        intent.putExtra("movie.id", movie.movieID)
                        startActivity(intent)
                    }
                )
                .animateContentSize()
        ) {
            // The returned builder is invoked with the card's column scope as receiver.
            MovieItemImageContent(movie)(this)
        }
    }

    @Composable
    fun LoadingItem() {
        // A full-width row with a white spinner centred in it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = Color.White
            )
        }
    }

    @Composable
    fun ErrorItem(onRetry: () -> Unit) {
        // Shows a short error text above a button that calls onRetry when tapped.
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
            Button(onClick = onRetry) {
                Text(text = "Retry")
            }
        }
    }

    @Composable
    fun EmptyStateMessage() {
        // A centred message with 32 dp padding, styled with the theme's large body text.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "No movies for this search.",
                color = PopupButtonTextColor,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    /**
     * Builds a log tag by appending msg to a fixed class-specific prefix.
     */
    private fun TAG(msg:String): String = "ElneVia.SearchResultsScreenMovies.$msg"
    override fun tabIndex(): Int = 0

    // Cached page of movies with the time it stops being valid
    internal data class CacheEntry(
        val data: List<Movie>,
        val expirationTime: Long,
    ) {
        /**
         * The check is strictly greater, so an entry is still valid in the very millisecond it
         * expires.
         */
        val isExpired: Boolean
            get() = System.currentTimeMillis() > expirationTime
    }

    internal val movieCache = MovieCache()

    internal inner class MovieCache {
        // 10 × 60 × 1000 = 600,000 ms.
        private val cacheDurationMillis = 10 * 60 * 1000 // 10 minutes
        internal val maxEntries = 8

        // The third constructor argument true makes the map access-ordered, so every read moves an
        // entry to the end. After each insert, removeEldestEntry drops the least recently used
        // entry once the size passes 8, so a ninth distinct key evicts the oldest.
        private val cache = object : LinkedHashMap<String, CacheEntry>(
            maxEntries, 0.75f, true
        ) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CacheEntry>): Boolean {
                return size > maxEntries
            }
        }

        fun get(
            pageKey: Int,
            searchParams: Map<String, String>,
            category: Int,
            sortBy: String,
            sortOrder: String,
        ): List<Movie>? {
            val key = cacheKey(pageKey, searchParams, category, sortBy, sortOrder)
            // LinkedHashMap is not thread-safe and an access-ordered read changes its order, so
            // reads also lock; loads run on the IO dispatcher.
            return synchronized(cache) {
                val entry = cache[key]
                // Expired entries are removed lazily, here on read; a missing key and an expired
                // key both return null.
                if (entry != null && !entry.isExpired) {
                    entry.data
                } else {
                    if (entry != null) {
                        cache.remove(key)
                    }
                    null
                }
            }
        }

        fun put(
            page: Int,
            searchParams: Map<String, String>,
            category: Int,
            sortBy: String,
            sortOrder: String,
            movies: List<Movie>
        ) {
            // Empty pages are never stored, so an empty result is always fetched again.
            if (movies.isEmpty()) return

            val key = cacheKey(page, searchParams, category, sortBy, sortOrder)
            val currentTime = System.currentTimeMillis()
            synchronized(cache) {
                // Writing an existing key replaces its data and restarts its ten-minute lifetime.
                cache[key] = CacheEntry(movies, currentTime + cacheDurationMillis)
            }
        }

        fun clear() {
            synchronized(cache) {
                cache.clear()
            }
        }

        // Map hashCode depends only on the entries, not on insertion order. For page 3, category
        // 2, sort "mname" and order "asc" the key is the hash followed by "-2-mname-asc-3".
        private fun cacheKey(
            page: Int,
            searchParams: Map<String, String>,
            category: Int,
            sortBy: String,
            sortOrder: String
        ): String = "${searchParams.hashCode()}-$category-$sortBy-$sortOrder-$page"
    }

    // Loads search result pages on the IO dispatcher
    inner class SearchMoviesPagingSource(
        internal val searchParams: Map<String, String>,
        internal val category: Int,
        internal val sortBy: String,
        internal val sortOrder: String,
        internal val movieManager: MovieManager
    ) : PagingSource<Int, Movie>() {

        /**
         * Runs the loader on the IO dispatcher and hands it both the activity and this source.
         */
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Movie> =
            withContext(Dispatchers.IO) {
                SearchMoviesLoad(params, this@SearchResultsScreenMovies, this@SearchMoviesPagingSource).load()
            }

        /**
         * anchorPosition is the index most recently accessed. The key of the page closest to it is
         * derived from its neighbours: prevKey 2 gives 3, and the first page, which has no
         * prevKey, uses nextKey minus 1. Null means no anchor, so the refresh starts from the
         * Pager's initial key, which is null here.
         */
        override fun getRefreshKey(state: PagingState<Int, Movie>): Int? {
            return state.anchorPosition?.let { anchorPosition ->
                val anchorPage = state.closestPageToPosition(anchorPosition)
                anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
            }
        }
    }
}
