/*
 * Shows the movies of one sub-category in a paged three-column grid with sort, sort-order and
 * filter controls, as an activity screen. renderContent reads the sub-category id and name from
 * the launching intent, keeps the sort, order and filter choices in remembered state, and rebuilds
 * a Pager whenever any of them changes, so each change starts a fresh paging source. Page loads
 * run on the IO dispatcher and are delegated to loadSubCategoryMovies. Tapping a card opens
 * MovieDetailsScreen, long-pressing opens a details bottom sheet, and the filter dialog fetches
 * its options on IO and holds a pending selection until it is applied.
 */
package com.elnevia.movies.ui

import android.content.Context
import android.content.Intent
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.elnevia.movies.entities.FilterItem
import com.elnevia.movies.entities.FilterOptionsResponse
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.SortOption
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.ui.components.ActiveFiltersRow
import com.elnevia.movies.ui.components.FilterBar
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.Primary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubCategoryMoviesScreen : ActivityBase2() {

    // Sorting / filtering data sources
    private val sortOptions = listOf(
        SortOption("By IMDB Rating", "imdbrating"),
        SortOption("By Downloads", "downloads"),
        SortOption("By Release Date", "mdate"),
        SortOption("By Last Updated", "lvupdate"),
        SortOption("By Name", "mname")
    )

    /**
     * The first entry is the default order, so results start out descending.
     */
    private val sortOrders = listOf(
        SortOrder("DESC", "desc"),
        SortOrder("ASC", "asc")
    )

    private val AD_INTERVAL = 6

    // Number of grid columns
    internal val GRID_COLUMNS = 3

    // Content displayed in the scaffold
    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        val context = LocalContext.current

        val unusedState = remember { mutableStateOf<ActiveFilter?>(null) }

        val showFilterDialog = remember { mutableStateOf(false) }
        val appliedFilter = remember { mutableStateOf<ActiveFilter?>(null) }
        // Defaults are the first entries of each list: IMDB rating, descending.
        val appliedSortOption = remember { mutableStateOf(sortOptions.first()) }
        val appliedSortOrder = remember { mutableStateOf(sortOrders.first()) }
        val movieIDToShowDetails = remember { mutableStateOf<Movie?>(null) }
        // Skipping the partially expanded state makes show() open the sheet straight to full
        // height.
        val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val coroutineScope = rememberCoroutineScope()

        // Falls back to -1 when the extra is missing, and that value is passed unchanged to both
        // the paging source and the filter-option fetch.
        val subCategoryId = intent.getIntExtra("subcategory.id", -1)
        val subCategoryName = intent.getStringExtra("subcategory.name") ?: "Subcategory"

        // Remembered so the same manager is reused across recompositions instead of being rebuilt
        // on every frame.
        val manager = remember { MovieManager(this) }
        val topAppBarScrollBehavior =
            TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState())

        // Plain values are pulled out of the state holders so they can serve as remember keys for
        // the pager below.
        val currentSortValue = appliedSortOption.value.value
        val currentOrderValue = appliedSortOrder.value.value
        val currentFilter = appliedFilter.value

        // Keyed on the sub-category and on the current sort, order and filter, so changing any of
        // them builds a new Pager and the grid reloads from the first page. The factory reads the
        // state holders at call time, so a source recreated by invalidation also sees the latest
        // choices.
        val moviesFlow = remember(
            subCategoryId,
            currentSortValue,
            currentOrderValue,
            currentFilter
        ) {
            // The first load and each later page ask for 30 items, and the next page is requested
            // once the user scrolls within 5 items of the end. With placeholders off, the item
            // count grows only as real items arrive.
            Pager(
                config = PagingConfig(
                    pageSize = 30,
                    prefetchDistance = 5,
                    enablePlaceholders = false,
                    initialLoadSize = 30
                ),
                pagingSourceFactory = {
                    SubCategoryMoviesPagingSource(
                        context,
                        subCategoryId,
                        appliedSortOption.value.value,
                        appliedSortOrder.value.value,
                        appliedFilter.value,
                        manager
                    )
                }
            ).flow
        }

        val lazyMoviePagingItems = moviesFlow.collectAsLazyPagingItems()
        // Only the refresh state counts here, so appending further pages does not set this flag.
        val isInitialLoading = lazyMoviePagingItems.loadState.refresh is LoadState.Loading

        // The nested scroll connection lets grid scrolling drive the enterAlways top bar, which
        // hides while scrolling down and returns on any upward scroll.
        Scaffold(
            modifier = Modifier
                .background(Primary)
                .nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
            topBar = { SubCategoryMoviesScreenRenderContent1(topAppBarScrollBehavior, subCategoryName, this@SubCategoryMoviesScreen)() },
            containerColor = Primary
        ) { safePadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Primary)
                    .padding(safePadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The callbacks are remembered so the same lambda instances are reused. Each one
                // writes state that is a key of moviesFlow, so picking an option triggers a new
                // pager.
                FilterBar(
                    sortOptions = sortOptions,
                    sortOrders = sortOrders,
                    appliedSortOption = appliedSortOption.value,
                    appliedSortOrder = appliedSortOrder.value,
                    onSortOptionSelected = remember { { option: SortOption -> appliedSortOption.value = option } },
                    onSortOrderSelected = remember { { order: SortOrder -> appliedSortOrder.value = order } },
                    isLoading = isInitialLoading,
                    onFilterClick = remember { { showFilterDialog.value = true } },
                    isFilterActive = appliedFilter.value != null
                )

                // Clearing sets the filter to null, which changes the currentFilter key and
                // reloads the grid without a filter.
                ActiveFiltersRow(
                    activeFilter = appliedFilter.value,
                    onClearFilter = remember { { appliedFilter.value = null } },
                    getFilterDisplayName = SubCategoryMoviesScreenRenderContentFilterDisplayName(),
                    getFilterItems = SubCategoryMoviesScreenRenderContentFilterSelectedItems()
                )

                // On a long press the movie is stored first, so the sheet has content, and then
                // show() is launched in the coroutine scope because it is a suspend call.
                MovieGridWithAds(
                    lazyPagingItems = lazyMoviePagingItems,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Primary),
                    onMovieLongPress = { movie ->
                        movieIDToShowDetails.value = movie
                        coroutineScope.launch { bottomSheetState.show() }
                    }
                )

                // Movie details bottom sheet
                movieIDToShowDetails.value?.let { movie ->
                    MovieDetailsBottomSheet(
                        movie = movie,
                        onDismiss = remember { { movieIDToShowDetails.value = null } }
                    )
                }

                // Filter dialog
                if (showFilterDialog.value) {
                    // The dialog is composed only while the flag is true. Applying stores the
                    // filter and closes the dialog in one callback, so the new filter and the
                    // reload take effect together.
                    FilterDialog(
                        subCategoryId = subCategoryId,
                        initialFilter = appliedFilter.value,
                        onDismiss = remember { { showFilterDialog.value = false } },
                        onApplyFilter = remember {
                            { filter: ActiveFilter? ->
                                appliedFilter.value = filter
                                showFilterDialog.value = false
                            }
                        }
                    )
                }
            }
        }
    }

    @Composable
    fun MovieGridWithAds(
        lazyPagingItems: LazyPagingItems<Movie>,
        modifier: Modifier = Modifier,
        onMovieLongPress: (Movie) -> Unit
    ) {
        // The column count comes from GRID_COLUMNS (3), and the cells are built by
        // MovieGridContent inside the grid scope.
        LazyVerticalGrid(
            columns = GridCells.Fixed(GRID_COLUMNS),
            contentPadding = PaddingValues(4.dp),
            modifier = modifier
        ) { MovieGridContent(lazyPagingItems, this@SubCategoryMoviesScreen, onMovieLongPress)(this) }
    }

    @Composable
    fun MovieItem(
        movie: Movie,
        onLongPress: (Movie) -> Unit
    ) {
        // Keyed on both the callback and the movie, so the lambda is rebuilt only when one of them
        // changes.
        val handleLongPress = remember(onLongPress, movie) {
            { onLongPress(movie) }
        }
        // An aspect ratio of 2/3 makes each card 1.5 times as tall as it is wide. A tap starts
        // MovieDetailsScreen with the movie's id under "movie.id", and a long press goes to the
        // remembered handler.
        Card(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .combinedClickable(
                    onClick = {
                        val detailsIntent = Intent(
                            this@SubCategoryMoviesScreen,
                            MovieDetailsScreen::class.java
                        ).apply { putExtra("movie.id", movie.movieID) }

                        startActivity(detailsIntent)
                    },
                    onLongClick = handleLongPress
                )
                .animateContentSize()
        ) { MovieItemImage(movie) }

    }

    // ============================================================
    // FILTER DIALOG
    // ============================================================

    @Composable
    fun FilterDialog(
        subCategoryId: Int,
        initialFilter: ActiveFilter?,
        onDismiss: () -> Unit,
        onApplyFilter: (ActiveFilter?) -> Unit
    ) {
        val context = LocalContext.current

        // Starts as true so the dialog shows its loading state before the fetch effect has run.
        val isLoading = remember { mutableStateOf(true) }
        // Seeded from the applied filter only when first composed, with GENRE as the fallback
        // type. Because the dialog leaves composition when it closes, each reopening seeds again
        // from whatever filter is currently applied.
        val selectedType = remember {
            mutableStateOf(initialFilter?.type ?: FilterType.GENRE)
        }
        // Edits made here stay pending and reach the screen only through onApplyFilter, so
        // dismissing the dialog discards them.
        val pendingSelectedItems = remember {
            mutableStateOf(initialFilter?.selectedItems ?: emptySet<FilterItem>())
        }

        val genresList = remember { mutableStateOf(emptyList<FilterItem>()) }
        val starcastList = remember { mutableStateOf(emptyList<FilterItem>()) }
        val directorsList = remember { mutableStateOf(emptyList<FilterItem>()) }
        val tagsList = remember { mutableStateOf(emptyList<FilterItem>()) }

        // Keyed on the sub-category id, so the fetch runs once each time the dialog opens.
        LaunchedEffect(subCategoryId) {
            isLoading.value = true
            val fetchedOptions = fetchFilterOptions(context, subCategoryId)
            // If the fetch returns null, all four lists stay empty, but the loading flag is still
            // cleared afterwards.
            fetchedOptions?.let {
                genresList.value = it.genres
                starcastList.value = it.starcast
                directorsList.value = it.directors
                tagsList.value = it.tags
            }
            isLoading.value = false
        }

        // Picks which fetched list to show for the selected type. As a when expression it must
        // cover every FilterType value.
        val showOptions = when (selectedType.value) {
            FilterType.GENRE -> genresList.value
            FilterType.STARCAST -> starcastList.value
            FilterType.DIRECTOR -> directorsList.value
            FilterType.TAGS -> tagsList.value
        }

        // Caps the dialog at 80% of the screen height; for example, an 800dp screen gives a 640dp
        // maximum.
        val dialogHeightDp = (LocalConfiguration.current.screenHeightDp * 0.8f).dp

        // Turning off the platform default width lets the card below span 90% of the screen width.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .heightIn(max = dialogHeightDp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = ElneViaBlack.copy(alpha = 0.8f))
            ) {
                FilterDialogContent(
                    onApplyFilter = onApplyFilter,
                    onDismiss = onDismiss,
                    selectedTypeState = selectedType,
                    tempSelectedItemsState = pendingSelectedItems,
                    currentList = showOptions,
                    isLoadingState = isLoading
                )
            }
        }
    }

    // ============================================================
    // FILTER OPTIONS API (IO)
    // ============================================================

    private suspend fun fetchFilterOptions(
        context: Context,
        subCategoryId: Int
    ): FilterOptionsResponse? = withContext(Dispatchers.IO) {
        // The fully qualified name targets the top-level function of the same name. An unqualified
        // call would resolve to this member and call itself.
        com.elnevia.movies.ui.fetchFilterOptions(context, subCategoryId)
    }

    // Paging source for sub category movies
    class SubCategoryMoviesPagingSource(
        internal val context: Context,
        internal val subCategoryId: Int,
        internal val sortBy: String,
        internal val sortOrder: String,
        internal val filter: ActiveFilter?,
        internal val movieManager: MovieManager
    ) : PagingSource<Int, Movie>() {

        /**
         * Moves each page load onto the IO dispatcher and delegates the actual fetch and key
         * handling to loadSubCategoryMovies.
         */
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Movie> =
            withContext(Dispatchers.IO) {
                loadSubCategoryMovies(this@SubCategoryMoviesPagingSource, params)
            }

        /**
         * Finds the page nearest the last accessed position and recovers that page's own key from
         * its neighbours. For example, a page with prevKey 2 yields 3, and a first page with no
         * prevKey and nextKey 2 yields 1. With no anchor it returns null, so the reload starts
         * from the source's default key.
         */
        override fun getRefreshKey(state: PagingState<Int, Movie>): Int? {
            return state.anchorPosition?.let { anchorPosition ->
                state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                    ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
            }
        }
    }

    /**
     * Builds log tags by prefixing the message with this screen's qualified name.
     */
    private fun TAG(msg: String): String = "ElneVia.SubCategoryMoviesScreen.$msg"

    override fun tabIndex(): Int = 0
}
