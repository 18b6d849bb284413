/*
 * Shows movie search results as a paged three-column grid, with sort controls and a long-press
 * detail sheet. Search criteria come from intent extras whose keys carry a prefix. renderContent
 * builds a Pager keyed on those criteria and on the chosen sort, and each page is loaded by
 * SearchMoviesPagingSource. That source first checks a ten-minute in-memory cache and otherwise
 * posts a JSON request to the search service. Fetched DTOs are saved through MovieManager and read
 * back by id, so the grid shows the manager's Movie objects. The cache belongs to the activity and
 * is shared by every paging source it creates, so switching sort and back can reuse pages until
 * they expire.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.util.Log
import androidx.compose.animation.animateContentSize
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.entities.SortOption
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.ui.components.FilterBar
import com.elnevia.movies.ui.theme.PopupButtonTextColor
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The activity's screen is drawn by renderContent, and movieCache is a field of the activity, so
 * it outlives any Pager that renderContent rebuilds.
 */
class SearchResultsScreen : ActivityBase2()  {

    /**
     * One cache instance is read and written by every SearchMoviesPagingSource this activity
     * creates.
     */
    internal val movieCache = MovieCache()

    /**
     * Builds a log tag by appending the given suffix, e.g. TAG("load") gives
     * "ElneVia.SearchResultsScreen.load".
     */
    private fun TAG(msg: String): String = "ElneVia.SearchResultsScreen.$msg"

    override fun tabIndex(): Int = 0

    /**
     * The second field of each option is what load sends as sortBy; the first entry is the initial
     * selection in renderContent.
     */
    private val sortOptions = listOf(
        SortOption("By Downloads", "downloads"),
        SortOption("By Release Date","mdate"),
        SortOption("By Name","mname"),
        SortOption("By IMDB Rating","imdbrating")
    )

    /**
     * The second field is sent as sortOrder; "desc" comes first, so it is the default.
     */
    private val sortOrders = listOf(
        SortOrder("DESC", "desc"),
        SortOrder("ASC", "asc")
    )

    /**
     * Stores an absolute expiry in epoch milliseconds, so checking freshness is one comparison
     * against the clock.
     */
    private data class CacheEntry(val data: List<Movie>, val expirationTime: Long)
    /**
     * Entries are removed lazily, only when get finds them expired or absent; put never evicts
     * other keys, so the map holds one entry per distinct key until clear is called.
     */
    inner class MovieCache {
        private val cache = mutableMapOf<String, CacheEntry>()
        // 10 * 60 * 1000 = 600000 milliseconds, which fits easily in an Int.
        private val CACHE_DURATION =  10 * 60 * 1000 // 10 minutes in milliseconds

        fun get(key: String): List<Movie>? {
            val entry = cache[key]
            // A cached empty list still counts as a hit, so a page that was empty stays empty for
            // ten minutes.
            return if (entry != null && !entry.isExpired()) {
                entry.data
            } else {
                // Removing a key that is not present does nothing, so this branch handles both
                // missing and expired keys.
                cache.remove(key)
                null
            }
        }

        fun put(key: String, movies: List<Movie>) {
            // Overwrites any existing entry for the key and restarts its ten minutes from now.
            cache[key] = CacheEntry(movies, System.currentTimeMillis() + CACHE_DURATION)
        }

        fun clear() {
            cache.clear()
        }

        // The comparison is strict, so an entry is still served at exactly its expiry millisecond.
        private fun CacheEntry.isExpired(): Boolean {
            return System.currentTimeMillis() > expirationTime
        }
    }

    // Paging Source for Search Movies
    inner class SearchMoviesPagingSource(
        private val searchParams: Map<String, String>,
        private val category: Int,
        private val sortBy: String,
        private val sortOrder: String,
        private val movieManager: MovieManager
    ) : PagingSource<Int, Movie>() {

        /**
         * Keys are 1-based page numbers, and each load either returns a page or reports the
         * failure as LoadResult.Error.
         */
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Movie> {
            // The initial load and any refresh with a null key start at page 1.
            val page = params.key ?: 1 // Start at page 1 if no key is provided
            // The key joins the search map's hash, the category, the sort, the order and the page,
            // e.g. "12345-2-mname-asc-3". A hit returns that page at once, with no previous key
            // for page 1 and no next key when the cached list is empty.
            val cacheKey = "${searchParams.hashCode()}-$category-$sortBy-$sortOrder-$page"

            // Check cache before fetching
            movieCache.get(cacheKey)?.let { cachedMovies ->
                return LoadResult.Page(
                    data = cachedMovies,
                    prevKey = if (page > 1) page - 1 else null,
                    nextKey = if (cachedMovies.isNotEmpty()) page + 1 else null
                )
            }

            // Any exception from building the request, the network call or parsing falls into the
            // catch and becomes an Error load state.
            return try {
                // Fetch data from API
                val requestParams = ApiRequestParameters("search-movies", this@SearchResultsScreen).apply {
                    // Search parameters are added first and the fixed keys after them.
                    searchParams.forEach { (key, value) -> put(key, value) }
                    put("category", category)
                    put("sortBy", sortBy)
                    put("sortOrder", sortOrder)
                    put("page", page.toString())
                    // loadSize is 60 for both the first load and later appends, because
                    // initialLoadSize and pageSize are both 60.
                    put("pageSize", params.loadSize.toString())
                }

                // Serialises the collected parameters and sends them as a JSON request body.
                val requestBody = requestParams.build().toRequestBody("application/json".toMediaTypeOrNull())

                val response = ApiClient.apiService.searchMovies(requestBody)

                // Success needs the literal "OK" and a non-null movies field; anything else
                // becomes an Error with a generic message.
                if (response.response == "OK" && response.movies != null) {

                    // Elements that are not maps are skipped. A map that is not a LinkedTreeMap
                    // throws ClassCastException, which the catch below turns into an Error.
                    val movieDTOs = (response.movies as List<*>)
                        .mapNotNull { rawMap ->
                            if (rawMap is Map<*, *>) {
                                MovieDTO.fromJSON(rawMap as LinkedTreeMap<*, *>)
                            } else null
                        }
                    Log.i(TAG("response"),"data: $response")

                    // The DTOs are saved first so that fromID below can resolve them.
                    movieManager.saveMoviesList(movieDTOs,false)

                    // DTOs without an id, or ids that fromID cannot resolve, are dropped, so a
                    // page can hold fewer movies than the response did.
                    val movies = movieDTOs.mapNotNull { dto ->
                        dto.movieID?.let { movieManager.fromID(it) }
                    }

                    // Cache the API response
                    movieCache.put(cacheKey, movies)

                    // Any non-empty page, even a short one, asks for the next page; only an empty
                    // page ends pagination.
                    LoadResult.Page(
                        data = movies,
                        prevKey = if (page > 1) page - 1 else null,
                        nextKey = if (movies.isNotEmpty()) page + 1 else null
                    )
                } else {
                    LoadResult.Error(Exception("Failed to fetch movies"))
                }
            } catch (e: Exception) {
                Log.e(TAG("load"), "Error fetching movies", e)
                LoadResult.Error(e)
            }
        }

        /**
         * Returns the number of the page nearest the last viewed position. For example, a page
         * with prevKey 2 yields 3, and the first page (prevKey null, nextKey 2) yields 1. With no
         * anchor it returns null, and load then starts at page 1.
         */
        override fun getRefreshKey(state: PagingState<Int, Movie>): Int? {
            return state.anchorPosition?.let { anchorPosition ->
                val anchorPage = state.closestPageToPosition(anchorPosition)
                anchorPage?.prevKey?.plus(1)
                    ?: anchorPage?.nextKey?.minus(1)
            }
        }
    }

    /**
     * Holds the sort selection and the selected movie, builds the paging flow from them and lays
     * out the top bar, filter bar, grid and detail sheet.
     */
    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // States for selected sort option and order
        var selectedSortOption by remember { mutableStateOf(sortOptions.first()) }
        // remember keeps both selections across recomposition but not across a configuration
        // change.
        var selectedSortOrder by remember { mutableStateOf(sortOrders.first()) }

        // Extract search parameters from intent with prefix
        val searchParams =
            intent.extras?.keySet()?.filter { it.startsWith("search_by_prefix") }
                ?.associate {
                    // Strips the prefix, e.g. "search_by_prefixtitle" becomes "title". A
                    // non-String extra under a prefixed key reads as null and is stored as "".
                    val paramName = it.removePrefix("search_by_prefix")
                    paramName to (intent.getStringExtra(it) ?: "")
                } ?: emptyMap()

        // A missing extra gives 0, and 0 or any unlisted value is labelled "All".
        val category = intent.getIntExtra("movie_category", 0)
        val categoryName = when (category) {
            1 -> "Bollywood"
            2 -> "Hollywood"
            3 -> "Dubbed Holly"
            else -> "All"
        }
        // Produces text such as "title: abc, actor: xyz" for the top bar.
        val searchText = searchParams.entries.joinToString(", ") { "${it.key}: ${it.value}" }

        // Remembered so that the same manager is used across recompositions and handed to every
        // paging source.
        val movieManager = remember { MovieManager(this@SearchResultsScreen ) }

        val topAppBarState = rememberTopAppBarState()
        // The bar hides while scrolling down the list and returns on any upward scroll; it is
        // wired to the Scaffold through nestedScroll.
        val behavior = TopAppBarDefaults.enterAlwaysScrollBehavior(topAppBarState)

        // Create a separate Pager for each combination of sort criteria
        val moviesFlow = remember(searchParams, selectedSortOption, selectedSortOrder) {
            // A new Pager is created whenever the search map or a sort selection changes, which
            // restarts the grid from page 1, possibly served from the cache. Each page holds 60
            // items, and the next load starts 20 items before the end. maxSize 180 keeps at most
            // three pages, and Paging requires it to be at least pageSize + 2 × prefetchDistance =
            // 100.
            Pager(
                config = PagingConfig(
                    pageSize = 60,
                    prefetchDistance = 20,
                    enablePlaceholders = false,
                    initialLoadSize = 60,
                    maxSize = 180
                ),
                pagingSourceFactory = {
                    SearchMoviesPagingSource(
                        searchParams,
                        category,
                        selectedSortOption.value,
                        selectedSortOrder.value,
                        movieManager
                    )
                }
            ).flow
        }

        // True only while a refresh (first-page) load runs, not during appends; FilterBar receives
        // it.
        val isLoading = moviesFlow.collectAsLazyPagingItems().loadState.refresh is LoadState.Loading

        // A non-null value is what makes the detail sheet appear.
        var selectedMovie by remember { mutableStateOf<Movie?>(null) }
        // skipPartiallyExpanded makes show() open the sheet fully, with no half-height step.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val coroutineScope = rememberCoroutineScope()


        // SearchResultsTopBar(...) returns a composable function, which is invoked right away.
        Scaffold(
            topBar = {
                SearchResultsTopBar(behavior,categoryName,searchText, this@SearchResultsScreen)()
            },
            modifier = Modifier
                .background(Primary)
                .nestedScroll(behavior.nestedScrollConnection),
            containerColor = Primary
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Primary)
                    .padding(paddingValues)
            ) {
                // Sort options row
                FilterBar(
                    sortOptions = sortOptions,
                    sortOrders = sortOrders,
                    appliedSortOption = selectedSortOption,
                    appliedSortOrder = selectedSortOrder,
                    onSortOptionSelected = { selectedSortOption = it },
                    onSortOrderSelected = { selectedSortOrder = it },
                    isLoading =  isLoading
                )

                // show() is a suspend function, so it is launched in the remembered scope after
                // the selected movie is set.
                MovieGrid(
                    moviesFlow = moviesFlow,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Primary),
                    onMovieLongPress = { movie ->
                        selectedMovie = movie
                        coroutineScope.launch { sheetState.show() }
                    }
                )

                // The sheet exists in composition only while a movie is selected, and dismissing
                // it clears the selection.
                selectedMovie?.let { movie ->
                    MovieDetailsBottomSheet(
                        movie = movie,
                        onDismiss = {
                            selectedMovie = null
                        }
                    )
                }
            }
        }
    }


    /**
     * Collects the flow into LazyPagingItems and hands it, with this activity and the long-press
     * callback, to movieGridContent inside a fixed three-column grid.
     */
    @Composable
    fun MovieGrid(
        moviesFlow: Flow<PagingData<Movie>>,
        modifier: Modifier = Modifier,
        onMovieLongPress: (Movie) -> Unit
    ) {
        val movies = moviesFlow.collectAsLazyPagingItems()
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier,
            contentPadding = PaddingValues(4.dp)
        ) {
            movieGridContent(movies = movies, activity = this@SearchResultsScreen, onMovieLongPress =  onMovieLongPress)
        }
    }

    /**
     * A card with a 2:3 aspect ratio: a tap opens MovieDetailsScreen with the movie's id under
     * "movie.id", and a long press passes the movie to onLongPress.
     */
    @Composable
    fun MovieItem(movie: Movie, onLongPress: (Movie) -> Unit) {
        val context = LocalContext.current
           Card(
                modifier = Modifier
                    .padding(4.dp)
                    .fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .combinedClickable(
                        onClick = {
                            val intent = Intent(
                                this@SearchResultsScreen,
                                MovieDetailsScreen::class.java
                            )
                            intent.putExtra("movie.id", movie.movieID)
                            startActivity(intent)
                        },
                        onLongClick = { onLongPress(movie) }
                    )
                    .animateContentSize()

            )
            {
                // MovieItemCardImage(movie) returns a function that takes the card's content
                // scope, which is passed in as this.
                MovieItemCardImage(movie)(this)
            }
    }

    /**
     * A full-width padded box with a white spinner centred in it.
     */
    @Composable
    fun LoadingItem() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = Color.White
            )
        }
    }

    /**
     * Shows a fixed message and a Retry button that calls onRetry when pressed.
     */
    @Composable
    fun ErrorItem(onRetry: () -> Unit) {
        val errorText = "An error occurred"

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(errorText, color = Color.White)
            Spacer(modifier = Modifier.height(8.dp))
            Button(onClick = onRetry) {
                Text("Retry",)
            }
        }
    }

    /**
     * A centred one-line notice inside a full-width box padded by 32 dp.
     */
    @Composable
    fun EmptyStateMessage() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "No movies for this search.",
                style = MaterialTheme.typography.bodyLarge,
                color = PopupButtonTextColor
            )
        }
    }


}
