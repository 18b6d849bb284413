/*
 * Shows the movies of one genre as a three-column paged grid, with a filter bar for choosing the
 * sort field and order. renderContent reads the genre name and category from the launching intent
 * and builds a Pager whose paging source posts one JSON request per page. Each page's movies are
 * saved through MovieManager, read back by ID and kept for ten minutes in an in-memory cache keyed
 * by genre, category, sort and page. Filter choices go into "selected" state and are held apart
 * from the "applied" state that keys the Pager, so the grid reloads only when the applied values
 * change. Tapping a card opens MovieDetailsScreen with the movie's ID.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.Tertiary
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.flow.Flow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class GenreMoviesScreen: ActivityBase2() {
    /**
     * label is the text shown in the dropdown; value is what is sent as the sortBy request
     * parameter.
     */
    data class SortOption(val label: String, val value: String)
    /**
     * label is the text shown in the dropdown; value is what is sent as the sortOrder request
     * parameter.
     */
    data class SortOrder(val label: String, val value: String)

    /**
     * The first entry ("downloads") is the initial selection in renderContent.
     */
    private val sortOptions = listOf(
        SortOption("By Downloads", "downloads"),
        SortOption("By Release Date", "mdate"),
        SortOption("By Name", "mname")
    )

    /**
     * The first entry ("desc") is the initial order in renderContent.
     */
    private val sortOrders = listOf(
        SortOrder("DESC", "desc"),
        SortOrder("ASC", "asc")
    )

    override fun tabIndex(): Int = 0
    /**
     * Appends msg to a fixed prefix so each call site gets its own log tag, e.g. TAG("load") gives
     * "ElneVia.GenreMoviesScreen.load".
     */
    private fun TAG(msg: String) = "ElneVia.GenreMoviesScreen.${msg}"

    /**
     * Holds one page of movies with the wall-clock millisecond time after which that page counts
     * as stale.
     */
    private data class CacheEntry(
        val data: List<Movie>,
        val expirationTime: Long
    )

    /**
     * A plain in-memory map with no locking; an expired entry is removed only when its key is read
     * again or when clear is called.
     */
    class MovieCache {
        private val cache = mutableMapOf<String, CacheEntry>()
        /**
         * 1000 * 60 * 10 = 600,000 ms, i.e. ten minutes; this Int is widened to Long when added to
         * currentTimeMillis.
         */
        private val CACHE_DURATION = 1000 * 60 * 10

        /**
         * Returns the data only when an entry exists and has not expired; otherwise it removes the
         * key (a no-op if absent) and returns null, so the caller fetches from the network.
         */
        fun get(key: String): List<Movie>? {
            val entry = cache[key]
            return if (entry != null && !isExpired(entry)) entry.data else {
                cache.remove(key)
                null
            }
        }

        /**
         * Overwrites any earlier entry for the key and restarts its ten-minute lifetime from now.
         */
        fun put(key: String, movies: List<Movie>) {
            cache[key] = CacheEntry(
                data = movies,
                expirationTime = System.currentTimeMillis() + CACHE_DURATION
            )
        }

        /**
         * The comparison is strict, so an entry is still valid at exactly its expirationTime.
         */
        private fun isExpired(entry: CacheEntry): Boolean {
            return System.currentTimeMillis() > entry.expirationTime
        }

        fun clear() {
            cache.clear()
        }
    }
    /**
     * Owned by the activity instance, so it is shared by every paging source this screen creates,
     * including ones built after a sort change; a new activity instance starts empty.
     */
    val movieCache = MovieCache()
    /**
     * Declared inner so it can reach movieCache and pass the activity to ApiRequestParameters; its
     * sort values are fixed when it is constructed.
     */
    inner class GenreMoviesPagingSource(
        private val genreName: String,
        private val movieCategory: Int,
        private val movieManager: com.elnevia.movies.managers.MovieManager,
        private val sortBy: String,
        private val sortOrder: String
    ) : PagingSource<Int, Movie>() {

        // The first load has a null key and maps to page 1. prevKey is null on page 1, and nextKey
        // is null once a page comes back empty, which ends paging; e.g. page 3 holding 60 movies
        // yields prev 2 and next 4.
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Movie> {
            val page = params.key ?: 1

            // The key holds every request field except pageSize, e.g. "Drama-0-downloads-desc-2".
            // Because initialLoadSize and pageSize are both 60, each page is requested at the same
            // size.
            val cacheKey = "$genreName-$movieCategory-$sortBy-$sortOrder-$page"
            movieCache.get(cacheKey)?.let { cachedMovies ->
                return LoadResult.Page(
                    data = cachedMovies,
                    prevKey = if (page > 1) page - 1 else null,
                    nextKey = if (cachedMovies.isNotEmpty()) page + 1 else null
                )
            }
            // Any exception thrown by the request, parsing or saving is returned as
            // LoadResult.Error, so the paging library reports a load error instead of the screen
            // crashing.
            return try {
                // category is put as an Int, while page and pageSize are put as strings.
                val apiRequest =
                    ApiRequestParameters("get-movies-by-genre", this@GenreMoviesScreen)
                        .put("genre", genreName)
                        .put("category", movieCategory)
                        .put("sortBy", sortBy)
                        .put("sortOrder", sortOrder)
                        .put("page", page.toString())
                        .put("pageSize", params.loadSize.toString())

                // Sends the built parameters as a body tagged with the application/json media
                // type.
                val requestBody = apiRequest.build()
                    .toRequestBody("application/json".toMediaTypeOrNull())

                val response = ApiClient.apiService.getMoviesByGenre(requestBody)

                // Success needs both response "OK" and a non-null movie list; any other reply
                // becomes an Error and nothing is cached, so a retry goes back to the network.
                if (response.response == "OK" && response.movies != null) {
                    // Convert response movies to Movie objects
                    val moviesD = response.movies.mapNotNull { data ->
                        when (data) {
                            is Map<*, *> -> MovieDTO.fromJSON(data as LinkedTreeMap<*, *>)
                            else -> null
                        }
                    }

                    Log.i(TAG("response"), "data: $response")

                    // Save movies
                    movieManager.saveMoviesList(moviesD, false)

                    // Movies are saved first and then read back by ID. Entries with no ID, or for
                    // which fromID gives null, are dropped, so a page can hold fewer items than
                    // the server sent.
                    val movies = moviesD.mapNotNull { movie ->
                        movie.movieID?.let { movieID ->
                            movieManager.fromID(movieID)
                        }
                    }
                    // Empty pages are cached too, so for ten minutes that key keeps returning a
                    // null nextKey without a request.
                    movieCache.put(cacheKey, movies)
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
        // Finds the page nearest the anchor and rebuilds its own key from a neighbour: prevKey +
        // 1, or nextKey - 1 on page 1. For example, prevKey 4 refreshes from page 5. With no
        // anchor it returns null, and load then starts at page 1.
        override fun getRefreshKey(state: PagingState<Int, Movie>): Int? {
            return state.anchorPosition?.let { anchorPosition ->
                state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                    ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
            }
        }
    }

    /**
     * Shows the selections it is given and reports changes only through its callbacks; the only
     * local state is whether each dropdown is open. The two menus split the width left beside the
     * button in a 2:1 ratio.
     */
    @Composable
    fun FilterBar(
        sortOptions: List<SortOption>,
        sortOrders: List<SortOrder>,
        selectedSortOption: SortOption,
        selectedSortOrder: SortOrder,
        onSortOptionSelected: (SortOption) -> Unit,
        onSortOrderSelected: (SortOrder) -> Unit,
        onSubmit: () -> Unit,
    ) {
        val sortDropdownExpanded = remember { mutableStateOf(false) }
        val orderDropdownExpanded = remember { mutableStateOf(false) }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .padding(2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Sort Options Dropdown
            ExposedDropdownMenuBox(
                expanded = sortDropdownExpanded.value,
                onExpandedChange = { sortDropdownExpanded.value = !sortDropdownExpanded.value },
                modifier = Modifier.weight(2f)
            ) {
                // Receives the mutable expanded flag itself rather than its value, so the menu
                // content can read and change it.
                sortOptionMenu(selectedSortOption, sortDropdownExpanded, sortOptions, onSortOptionSelected)
            }

            Spacer(modifier = Modifier.width(8.dp))

            // Sort Order Dropdown
            ExposedDropdownMenuBox(
                expanded = orderDropdownExpanded.value,
                onExpandedChange = { orderDropdownExpanded.value = !orderDropdownExpanded.value },
                modifier = Modifier.weight(1f)
            ) {
                // SortOrderDropdown returns a lambda, which is invoked here with the
                // ExposedDropdownMenuBox scope as its receiver.
                SortOrderDropdown(selectedSortOrder, orderDropdownExpanded, sortOrders, onSortOrderSelected)(this)
            }

            Spacer(modifier = Modifier.width(8.dp))

            // Submit Button
            Button(
                onClick = onSubmit,
                modifier = Modifier.wrapContentSize(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Tertiary
                )
            ) {
                Text(text = "Submit")
            }
        }
    }

    @Composable
    fun MovieGrid(
        moviesFlow: Flow<PagingData<Movie>>,
        modifier: Modifier = Modifier
    ) {
        // Converts the flow into LazyPagingItems, which collects pages and recomposes the grid as
        // they arrive.
        val lazyMovies = moviesFlow.collectAsLazyPagingItems()

        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier,
            contentPadding = PaddingValues(4.dp)
        ) {
            // movieGridContent returns a LazyGridScope lambda, applied here to the grid's scope.
            movieGridContent(lazyMovies)(this)
        }
    }

    @Composable
    fun MovieItem(movie: Movie) {
        // The card keeps a 2:3 width-to-height ratio across the full width of its grid cell.
        Card (
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth()
                .aspectRatio(2f/3f)
                .clickable {
                    // The clickable lambda has no receiver, so this is the activity, which serves
                    // as the Intent's context.
                    val intent = Intent(this, MovieDetailsScreen::class.java).apply {
                        putExtra("movie.id", movie.movieID)
                    }
                    startActivity(intent)
                }
        ) {
            // movieItemPoster returns a lambda, which is invoked with the card's content scope.
            movie.movieItemPoster()(this)
        }
    }

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // selected* holds what the filter bar shows. applied* starts from the same defaults, and
        // only applied* is used as a key for moviesFlow.
        val selectedSortOption = remember { mutableStateOf(sortOptions.first()) }
        val selectedSortOrder = remember { mutableStateOf(sortOrders.first()) }
        val appliedSortOption = remember { mutableStateOf(selectedSortOption.value) }
        val appliedSortOrder = remember { mutableStateOf(selectedSortOrder.value) }

        // Get intent parameters
        val genreName = intent.getStringExtra("genre_name") ?: ""
        // A missing extra gives category 0, and a missing genre gives an empty name.
        val movieCategory = intent.getIntExtra("movie_category", 0)

        // remember keeps one MovieManager across recompositions, so every paging source shares it.
        val movieManager = remember { MovieManager(this) }
        val scrollBehaviour = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState())
        val sortOption = appliedSortOption.value
        val sortOrder = appliedSortOrder.value

        // A change to genreName or to either applied sort value builds a new Pager, and the grid
        // restarts at page 1; movieCategory is not a key. maxSize 180 keeps at most three 60-item
        // pages, which meets the library's minimum of pageSize + 2 × prefetchDistance = 100. A
        // dropped page that is loaded again can come from movieCache.
        val moviesFlow = remember(genreName, sortOption, sortOrder) {
            Pager(
                config = PagingConfig(
                    pageSize = 60,
                    prefetchDistance = 20,
                    enablePlaceholders = false,
                    initialLoadSize = 60,
                    maxSize = 180
                ),
                pagingSourceFactory = {
                    GenreMoviesPagingSource(
                        genreName = genreName,
                        movieCategory = movieCategory,
                        movieManager = movieManager,
                        sortBy = appliedSortOption.value.value,
                        sortOrder = appliedSortOrder.value.value
                    )
                }
            ).flow
        }

        // Links grid scrolling to the top bar through nestedScroll, so the bar hides and reappears
        // as the user scrolls.
        Scaffold(
            modifier = Modifier
                .background(Primary)
                .nestedScroll(scrollBehaviour.nestedScrollConnection),
            topBar = { genreTopBarContent(genreName, scrollBehaviour)() },
            containerColor = Primary,
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Primary)
                    .padding(paddingValues)
            ) {
                // Only the applied states feed the pager keys; the selected states change just
                // what this bar shows until onSubmit runs.
                FilterBar(
                    sortOptions = sortOptions,
                    sortOrders = sortOrders,
                    selectedSortOption = selectedSortOption.value,
                    selectedSortOrder = selectedSortOrder.value,
                    onSortOptionSelected = selectSortOptionAction(selectedSortOption),
                    onSortOrderSelected = selectSortOrderAction(selectedSortOrder),
                    onSubmit = applySortAction(selectedSortOption, appliedSortOption, selectedSortOrder, appliedSortOrder)
                )

                // Movie Grid
                MovieGrid(
                    moviesFlow = moviesFlow,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Primary)
                )
            }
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
            // align(Center) on the indicator overrides the Box's TopStart alignment, so the
            // spinner sits centred in the padded row.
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
            // Calls onRetry, which the caller supplies.
            Button(onClick = onRetry) {
                Text(text = "Retry")
            }
        }
    }
}
