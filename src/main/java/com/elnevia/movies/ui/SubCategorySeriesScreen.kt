/*
 * Shows a paged three-column grid of series for one subcategory taken from the launching intent,
 * with sort, order and filter controls above it. renderContent keeps the chosen sort, order and
 * filter in remembered state. Each of them is a key of the remembered paging flow, so any change
 * builds a new Pager and SubCategorySeriesPagingSource, and the grid reloads from its first page.
 * The paging source moves each page load onto the IO dispatcher. Tapping a card opens
 * SeriesDetailsScreen with the series ID, and a long press records the series as selected.
 */
package com.elnevia.movies.ui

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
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
import com.elnevia.movies.entities.Series
import com.elnevia.movies.entities.SortOption
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder
import com.elnevia.movies.managers.SeriesManager
import com.elnevia.movies.ui.components.ActiveFiltersRow
import com.elnevia.movies.ui.components.FilterBar
import com.elnevia.movies.ui.theme.Primary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubCategorySeriesScreen : ActivityBase2() {

    /**
     * Builds a log tag by adding the given suffix to a fixed screen prefix.
     */
    private fun TAG(msg: String): String {
        return "ElneVia.SubCategorySeriesScreen." + msg
    }

    /**
     * The second value of each option is the sort key handed to the paging source. The first
     * entry, "lupdate", is the default applied sort.
     */
    private val sortOptions = listOf(
        SortOption("By Last Updated", "lupdate"),
        SortOption("By IMDB Rating", "imdb_rating"),
        SortOption("By Release Date", "tvdb_firstAired"),
        SortOption("By Name", "dfolder")
    )

    /**
     * The first entry, "desc", is the default order. Its lowercase value is what reaches the
     * paging source.
     */
    private val sortOrders = listOf(
        SortOrder("DESC", "desc"),
        SortOrder("ASC", "asc")
    )


    override fun tabIndex(): Int {
        return 0
    }

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()

        // The filter dialog is in the composition only while this flag is true.
        val showFilterDialog = remember { mutableStateOf(false) }

        val pendingFilter = remember { mutableStateOf<ActiveSeriesFilter?>(null) }
        val appliedFilter = remember { mutableStateOf<ActiveSeriesFilter?>(null) }
        // Both defaults come from the first list entries, so reordering either list changes what
        // the screen first loads.
        val appliedSortBy = remember { mutableStateOf(sortOptions.first()) }
        val appliedSortOrder = remember { mutableStateOf(sortOrders.first()) }

        // A missing id extra becomes -1, and that -1 is still passed to the paging source and the
        // filter dialog. A missing name only changes the title text.
        val subCategoryId = intent.getIntExtra("subcategory.id", -1)
        val subCategoryName = intent.getStringExtra("subcategory.name") ?: "Subcategory"

        // Remembered, so every recomposition and every paging source built below shares one
        // manager.
        val seriesManager = remember { SeriesManager(this) }

        val scrollBehavior =
            TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState())

        // Keyed on the sort value, order value and filter. For example, picking "By IMDB Rating"
        // changes the key from "lupdate" to "imdb_rating", which discards the old flow and starts
        // a new Pager at its initial key.
        val seriesFlow = remember(
            subCategoryId,
            appliedSortBy.value.value,
            appliedSortOrder.value.value,
            appliedFilter.value
        ) {
            // Loads 30 items first and 30 per page after that, and fetches more when the grid is
            // within 5 items of the loaded edge. With placeholders off, itemCount counts only
            // items already loaded.
            val pager = Pager(
                PagingConfig(
                    pageSize = 30,
                    prefetchDistance = 5,
                    enablePlaceholders = false,
                    initialLoadSize = 30
                )
            ) {
                // The factory reads the applied state when Paging calls it, so a source created on
                // invalidation also gets the current sort and filter.
                SubCategorySeriesPagingSource(
                    context = context,
                    subCategoryId = subCategoryId,
                    sortBy = appliedSortBy.value.value,
                    sortOrder = appliedSortOrder.value.value,
                    filter = appliedFilter.value,
                    seriesManager = seriesManager
                )
            }
            pager.flow
        }

        val selectedSeries = remember { mutableStateOf<Series?>(null) }
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        val lazyPagingItems = seriesFlow.collectAsLazyPagingItems()
        // True only while a refresh load is running. FilterBar gets it as its loading flag.
        val isRefreshing = lazyPagingItems.loadState.refresh is LoadState.Loading


        // The nested scroll connection feeds grid scrolling to the enter-always top bar, which
        // hides while content scrolls up and returns when it scrolls down.
        Scaffold(
            modifier = Modifier
                .background(Primary)
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                RenderContentTopBar(scrollBehavior, subCategoryName, this@SubCategorySeriesScreen)()
            },
            containerColor = Primary,
            content = { innerPadding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Primary)
                        .padding(innerPadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    FilterBar(
                        sortOptions = sortOptions,
                        sortOrders = sortOrders,
                        appliedSortOption = appliedSortBy.value,
                        appliedSortOrder = appliedSortOrder.value,
                        onSortOptionSelected = { appliedSortBy.value = it },
                        onSortOrderSelected = { appliedSortOrder.value = it },
                        isLoading = isRefreshing,
                        { showFilterDialog.value = true },
                        appliedFilter.value != null
                    )

                    // Clearing the filter sets it to null, which changes a key of seriesFlow and
                    // reloads the unfiltered list.
                    ActiveFiltersRow(
                        activeFilter = appliedFilter.value,
                        onClearFilter = {
                            appliedFilter.value = null
                        },
                        FilterLabelProvider,
                        FilterItemsProvider,
                    )

                    SeriesGridWithAds(
                        lazyPagingItems = lazyPagingItems,
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Primary),
                        onSeriesLongPress = { series ->
                            scope.launch {
                                selectedSeries.value = series
                                sheetState.show()
                            }
                        }
                    )

                    // The sheet is composed only while a series is selected, so the non-null
                    // assertion below holds at that point.
                    if (selectedSeries.value != null) {
                        SeriesDetailsBottomSheet(
                            series = selectedSeries.value!!,
                            onDismiss = {
                                selectedSeries.value = null
                            })
                    }

                    // Applying a filter stores it and closes the dialog in one step, and the new
                    // filter then rebuilds the paging flow.
                    if (showFilterDialog.value) {
                        FilterDialog(
                            subCategoryId = subCategoryId,
                            initialFilter = appliedFilter.value,
                            onDismiss = { showFilterDialog.value = false },
                            onApplyFilter = { filter ->
                                appliedFilter.value = filter
                                showFilterDialog.value = false
                            }
                        )
                    }
                }
            }
        )
    }

    @Composable
    fun SeriesGridWithAds(
        lazyPagingItems: LazyPagingItems<Series>,
        modifier: Modifier = Modifier,
        onSeriesLongPress: (Series) -> Unit
    ) {
        // The grid has GRID_COLUMNS fixed columns.
        LazyVerticalGrid(
            columns = GridCells.Fixed(GRID_COLUMNS),
            modifier = modifier,
            contentPadding = PaddingValues(4.dp)
        ) {
            // Reading an item by index also tells Paging how far the user has scrolled, which
            // triggers the prefetch. A null entry draws no cell.
            items(count = lazyPagingItems.itemCount) { index ->
                lazyPagingItems[index]?.let { series ->
                    SeriesItem(series, onSeriesLongPress)
                }
            }
        }
    }


    @Composable
    fun SeriesItem(
        series: Series,
        onLongPress: (Series) -> Unit
    ) {
        val context = this@SubCategorySeriesScreen
        // Cards keep a 2:3 portrait shape whatever the column width.
        Card(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .combinedClickable(onLongClick = {
                    onLongPress(series)
                }, onClick = {
                    context.startActivity(Intent(context, SeriesDetailsScreen::class.java).apply {
                        // The series is identified to the details screen only by this "series.id"
                        // extra.
                        putExtra("series.id", series.seriesID)
                    })
                })
                .animateContentSize(),
            content = {
                SeriesItemImage(series)(this)
            }
        )
    }


    @Composable
    fun FilterDialog(
        subCategoryId: Int,
        initialFilter: ActiveSeriesFilter?,
        onDismiss: () -> Unit,
        onApplyFilter: (ActiveSeriesFilter) -> Unit
    ) {
        // Turning off the platform default width lets the dialog content choose its own width.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            ),
            content = {
                FilterDialogCard(onDismiss)
            }
        )
    }

    @Composable
    fun SeriesDetailsBottomSheet(
        series: Series,
        onDismiss: () -> Unit
    ) {
        onDismiss()
    }


    /**
     * Each instance holds one fixed combination of subcategory, sort key, order and filter.
     * Changing any of them needs a new instance from the Pager factory.
     */
    class SubCategorySeriesPagingSource(
        internal val context: android.content.Context,
        internal val subCategoryId: Int,
        internal val sortBy: String,
        internal val sortOrder: String,
        internal val filter: ActiveSeriesFilter?,
        internal val seriesManager: SeriesManager
    ) : PagingSource<Int, Series>() {

        /**
         * Returns whatever loadPage produces for these params, without changes.
         */
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Series> {
            // loadPage runs on the IO dispatcher rather than on the caller's thread.
            return withContext(Dispatchers.IO) {
                loadPage(params)
            }
        }

        /**
         * Finds the page nearest the last viewed position and works out its key from a neighbour,
         * assuming keys step by one. For example, prevKey 2 gives 3, and a first page with no
         * prevKey and nextKey 1 gives 0. Before any item has been viewed, the anchor is null, so
         * refresh uses the Pager's initial key.
         */
        override fun getRefreshKey(state: PagingState<Int, Series>): Int? {
            return state.anchorPosition?.let { anchorPosition ->
                state.closestPageToPosition(anchorPosition)?.let { closestPage ->
                    closestPage.prevKey?.plus(1) ?: closestPage.nextKey?.minus(1)
                }
            }
        }
    }


    private val AD_INTERVAL = 6 // Number of content items before ad

    /**
     * Sets the column count of the series grid.
     */
    internal val GRID_COLUMNS = 3
}
