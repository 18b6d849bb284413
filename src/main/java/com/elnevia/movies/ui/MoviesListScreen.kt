/*
 * Renders a movie dashboard screen in Jetpack Compose: a vertical list with an optional
 * continue-watching row on top, then category rows of horizontally scrolling teasers, with an ad
 * banner after every second category. When the category list changes, loadFromDatabase reads the
 * first page from the local database on the IO dispatcher and hands it to loadFromDatabaseBlock on
 * Main. Scrolling near the end calls loadMoreContent, which fetches the next page over the network
 * through AppInitializer and then reads it back. Pull-to-refresh reruns app initialization with
 * refresh callbacks. All of this state lives in Compose mutable state fields that renderContent
 * reads, and onNewIntent drives reloads by replacing categoriesState.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.elnevia.movies.R
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieTeaser
import com.elnevia.movies.managers.DashboardManager
import com.elnevia.movies.managers.DashboardManager.DashboardMovieContent
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.ui.components.EmptyStateMessage
import com.elnevia.movies.ui.components.LoadingItem
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.AppInitializer
import com.elnevia.movies.util.ElneViaUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoviesListScreen : ActivityBase() {

    /**
     * Drives the pull-refresh indicator and hides the empty-state message while true;
     * onRefreshTriggered sets it and clears it only when initializeApp throws.
     */
    val isRefreshing = mutableStateOf(false)
    internal val dashboardManager by lazy { DashboardManager(this) }
    private val appInitializer by lazy { AppInitializer(lifecycleScope) }
    /**
     * Category rows shown below the continue-watching row; its size is the offset for the next
     * page in loadMoreContent.
     */
    val moviesList = mutableStateListOf<DashboardMovieContent>()
    val continueWatchingItem = mutableStateOf<DashboardMovieContent?>(null)
    /**
     * Share of screen width given to one teaser: 411dp wide gives 411 * 33 / 100 = 135dp with
     * integer division.
     */
    private val widthPercent = 33
    private var thumbnailWidth = 0
    /**
     * Defaults to categories 2 and 3; each change restarts the database-loading effect and keys a
     * fresh outer list state.
     */
    var categoriesState = mutableStateOf(listOf(2, 3))
    var selectedTabIndex = mutableIntStateOf(0)
    override fun tabIndex(): Int = selectedTabIndex.intValue

    /**
     * Assigned on every composition of renderContent; onFABClick before the first composition
     * would throw UninitializedPropertyAccessException.
     */
    internal lateinit var listState: LazyListState
    /**
     * Horizontal scroll position per categoryId, so a row keeps its position when it scrolls off
     * and back; cleared when categories change.
     */
    private val rowStates = mutableMapOf<Int, LazyListState>()


    val catgBannerAdScript = mutableStateOf<String?>(null)
    private var currentPage = 0
    /**
     * Used three ways: first-page size from the database, network page size, and the prefetch
     * distance from the end of the list.
     */
    internal val pageSize = 15
    var isLoadingMore = mutableStateOf(false)
    var canLoadMore = mutableStateOf(true)

    private var loadedSubCategoryCount = mutableIntStateOf(0)

    /**
     * A missing key means loading is allowed; only an explicit false stops it, and
     * onRefreshTriggered clears the whole map.
     */
    private val canLoadMoreMap = mutableStateMapOf<Int, Boolean>()

    internal val loadedCategoryIds = mutableSetOf<Int>()
    internal val loadedCompositeKeys = mutableSetOf<String>()
    /**
     * While true, animateContentSize is left off rows, buttons and teasers, so the first fill
     * appears without resize animation.
     */
    val isInitialLoad = mutableStateOf(true)

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {

        // Joined key such as "2,3", so a new category list gives a new LazyListState and the list
        // starts again at the top.
        val categoryKey = remember(categoriesState.value) { categoriesState.value.joinToString(",") }
        val listState = remember(categoryKey) { LazyListState(0, 0) }
        // Published to the field so onFABClick and the visible-range calculation use the current
        // state.
        this.listState = listState

        val pullRefreshState = rememberPullRefreshState(isRefreshing.value, { onRefreshTriggered() })
        val configuration = LocalConfiguration.current
        // Recomputed on each composition, so a configuration change such as rotation resizes
        // thumbnails.
        thumbnailWidth = (configuration.screenWidthDp * widthPercent / 100)
        val selectedMovie = remember { mutableStateOf<Movie?>(null) }
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val scope = rememberCoroutineScope()

        val context = LocalContext.current

        // Runs once when the screen first enters composition and is not restarted by later
        // recompositions.
        LaunchedEffect(Unit) {
            initRenderState(this@MoviesListScreen)
        }

        // Also fires on the first composition, which is how the first page gets loaded; rowStates
        // is cleared before the load so old rows do not reuse stale positions.
        LaunchedEffect(categoriesState.value) {
            Log.d(TAG("LaunchedEffect"), "Categories changed. Loading from DB ONLY.")

            // 1. Reset local list states
            rowStates.clear()

            // 2. Mark as initial load
            isInitialLoad.value = true

            // 3. Load from DB ONLY
            loadFromDatabase()
        }


        // Prefetch: with 40 items in total and the last visible index at 25, 25 >= 40 - 15 holds
        // and the next page is requested; the total also counts the continue-watching, ad and
        // loader items.
        LaunchedEffect(listState) {
            snapshotFlow {
                listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
            }.collect {
                if (!isLoadingMore.value && canLoadMore.value) {
                    val layoutInfo = listState.layoutInfo

                    val totalItems = layoutInfo.totalItemsCount
                    val visibleItemsInfo = layoutInfo.visibleItemsInfo
                    val lastVisibleItem = visibleItemsInfo.lastOrNull()

                    if (lastVisibleItem != null) {
                        if (lastVisibleItem.index >= totalItems - pageSize) {
                            loadMoreContent()
                        }
                    }
                }
            }
        }

        // Range of visible indices used to decide whether ads are near the screen; with no visible
        // items it falls back to 0..0.
        val visibleItemIndices by remember(listState) {
            derivedStateOf {
                val layoutInfo = this@MoviesListScreen.listState.layoutInfo
                val first = layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
                val last = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                first..last
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            val bannerScript = catgBannerAdScript.value

            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                state = listState,
                reverseLayout = false
            ) {
                continueWatchingItem.value?.let { cwItem ->
                    item(key = "cw_${cwItem.compositeKey}") {
                        CwItemContent(this@MoviesListScreen, cwItem, scope, sheetState, selectedMovie)(this)
                    }
                }

                // Lazy column index of a category accounts for one ad after every second category:
                // with a continue-watching row, index 3 maps to 1 + 3 + 1 = 5, after items cw,
                // cat0, cat1, ad, cat2.
                val baseIndex = if (continueWatchingItem.value != null) 1 else 0
                moviesList.forEachIndexed { index, contentItem ->
                    val currentLazyColumnIndex = baseIndex + index + (index / 2)

                    // Key combines composite key and title so each category row keeps its identity
                    // across recompositions.
                    item(key = "cat_${contentItem.compositeKey}_${contentItem.categoryTitle}") {
                        DashboardItemContent(this@MoviesListScreen, contentItem, scope, sheetState, selectedMovie)(this)
                    }

                    // An ad banner follows every second category
                    if ((index + 1) % 2 == 0) {
                        if (!bannerScript.isNullOrBlank()) {

                            // The ad directly follows its category; with visible indices 8..12, an
                            // ad at 6 qualifies because 6 <= 17 and 6 + 5 >= 8.
                            val adIndex = currentLazyColumnIndex + 1
                            // Check if the item is within the visible range +/- a buffer of 5
                            val visibilityBuffer = 5
                            val isPotentiallyVisible = (adIndex <= visibleItemIndices.last + visibilityBuffer) &&
                                    (adIndex + visibilityBuffer >= visibleItemIndices.first)

                            // Keyed by category position, so an ad keeps its identity only while
                            // categories stay in the same order.
                            item(key = "ad_after_cat_idx_$index") {
                                AdBannerItemContent(bannerScript, isPotentiallyVisible)(this)
                            }
                        }
                    }
                }

                // Shown at the end of the list only while a page load is in flight.
                if (isLoadingMore.value) {
                    item(key = "loading_more_indicator") {
                        LoadingItem()
                    }
                }

                // The empty message appears only when nothing is shown and no refresh or page load
                // is running.
                if (
                    moviesList.isEmpty() &&
                    continueWatchingItem.value == null &&
                    !isRefreshing.value &&
                    !isLoadingMore.value
                ) {
                    item { EmptyStateMessage("No content available. Pull down to refresh.") }
                }
            }

            // High z-index draws the indicator over the list content.
            PullRefreshIndicator(
                refreshing = isRefreshing.value,
                state = pullRefreshState,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .zIndex(99f)
            )
        }

        // The sheet stays composed while selectedMovie is non-null; on dismiss it is hidden first,
        // and the value is cleared only after a further 500 ms.
        if (selectedMovie.value != null) {
            MovieDetailsBottomSheet(selectedMovie.value!!) {
                scope.launch {
                    sheetState.hide()
                    delay(500)
                    selectedMovie.value = null
                }
            }
        }
    }

    /** Fetches a full movie by its id on the IO dispatcher. */
    internal suspend fun fetchFullMovie(movieId: Int): Movie? = withContext(Dispatchers.IO) {
        // A new MovieManager is created for each lookup; the work runs off the main thread.
        return@withContext MovieManager(this@MoviesListScreen).fromID(movieId)
    }


    // -----------------------------------------------------------------------------------------
    // DATA LOADING & PAGINATION LOGIC
    // -----------------------------------------------------------------------------------------

    /**
     * Called when the category changes.
     * This ONLY loads the first page from the local database.
     * It does NOT hit the network.
     */
    internal suspend fun loadFromDatabase() {
        withContext(Dispatchers.IO) {
            // Categories are read once so the first page and the continue-watching list are both
            // built for the same list.
            val currentCategories = categoriesState.value

            val dashboard = dashboardManager.getCategorizedMoviesForDashboard(currentCategories, 0, pageSize)

            val continueWatching = dashboardManager.getContinueWatchingMovies(currentCategories)
            val dashboardContentList = dashboard.toList()

            // The continue-watching row is built only when it has movies; categoryId -1 keeps its
            // row state separate from real category ids in rowStates.
            val continueWatchingItem = if (continueWatching.isNotEmpty()) {
                DashboardMovieContent(
                    categoryTitle = getString(R.string.continueWatchingLabel),
                    movies = continueWatching,
                    resumeWatching = true,
                    categoryId = -1
                )
            } else null

            // Results are applied on Main because the list and state fields are read by
            // composition.
            withContext(Dispatchers.Main) {
                loadFromDatabaseBlock(dashboardContentList, continueWatchingItem, currentCategories)
            }
        }
    }

    /**
     * Called when the user scrolls to the bottom of the list.
     */
    fun loadMoreContent() {
        // Pagination state is keyed by the first category only; an empty category list returns
        // before anything is loaded.
        val currentCategories = categoriesState.value
        
        // Pagination state is tracked by the first category
        val firstCategoryId = currentCategories.firstOrNull() ?: return

        if (canLoadMoreMap[firstCategoryId] == false) {
            Log.d(TAG("Pagination"), "Reached end for category $firstCategoryId. Won't fetch.")
            return
        }

        // Prevents overlapping page loads when the scroll collector fires several times.
        if (isLoadingMore.value) return

        isLoadingMore.value = true
        // Offset counts only category rows: with 15 rows shown, the next page starts at 15, and
        // the continue-watching row is not counted.
        val offset = moviesList.size
        Log.d(TAG("loadMoreContent"), "Fetching next page for categories $currentCategories. Offset: $offset")

        scope.launch {
            try {
                // Network fetch that returns how many items it stored; the new page is then read
                // back locally.
                val itemsFetchedCount = appInitializer.fetchPaginatedMoviesSubCategories(
                    this@MoviesListScreen,
                    currentCategories,
                    offset,
                    pageSize
                )

                Log.d(TAG("loadMoreContent"), "Fetched $itemsFetchedCount new items for categories $currentCategories.")

                // A zero count skips the local read, so no empty page is appended.
                if (itemsFetchedCount > 0) {
                    val newContentList = withContext(Dispatchers.IO) {
                        fetchNewPageOfContent(currentCategories, offset)
                    }
                    withContext(Dispatchers.Main) {
                        loadMoreContentBlock(newContentList)
                    }
                }

                // A short page marks the end: fetching 9 items against a page size of 15 sets the
                // flag to false.
                if (itemsFetchedCount < pageSize) {
                    canLoadMoreMap[firstCategoryId] = false
                    Log.d(TAG("loadMoreContent"), "Last page fetched for category $firstCategoryId.")
                }

            } catch (e: Exception) {
                // A failure also stops pagination for this category until a refresh clears the
                // map.
                onError(e)
                canLoadMoreMap[firstCategoryId] = false
            } finally {
                // Always cleared, so the loading item disappears and later scrolling can try
                // again.
                isLoadingMore.value = false
            }
        }
    }


    /**
     * Ignores repeated pulls during a refresh and shows a toast instead of refreshing when
     * offline.
     */
    fun onRefreshTriggered() {
        if (isRefreshing.value) return
        if (!ElneViaUtility.isInternetAvailable(this)) {
            showNoInternetToast()
            return
        }
        isRefreshing.value = true
        // Pagination limits are reset so every category can page again after fresh data arrives.
        canLoadMoreMap.clear()
        isInitialLoad.value = true

        Log.d(TAG("onRefreshTriggered"), "User pull-to-refresh. Hitting network.")

        scope.launch {
            try {
                // Success and failure are reported through the two callback objects; the catch
                // below handles only exceptions thrown directly by this call.
                appInitializer.initializeApp(
                    this@MoviesListScreen,
                    RefreshTriggeredAction(this@MoviesListScreen),
                    RefreshErrorHandler(this@MoviesListScreen)
                )
            } catch (e: Exception) {
                onError(e)
                isRefreshing.value = false
                isInitialLoad.value = false
            }
        }
    }

    override fun onFABClick() {
        scope.launch {
            // Scrolls to the top only when there is something in the list.
            if (moviesList.isNotEmpty() || continueWatchingItem.value != null) {
                listState.animateScrollToItem(0)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        
        // Arrays are turned into lists so the comparison below checks contents instead of array
        // identity.
        val newCats = intent.getIntArrayExtra("categories")?.toList()
        val oldCats = this.intent.getIntArrayExtra("categories")?.toList()

        // A missing extra or an identical category list leaves the screen as it is.
        if (newCats != null && newCats != oldCats) {
            Log.d(TAG("onNewIntent"), "Categories changed. Triggering reload.")
            // Stores the new intent so the next comparison uses these categories.
            setIntent(intent)
            categoriesState.value = newCats
            selectedTabIndex.intValue = calculateTabIndex(categoriesState.value)
        }
    }

    /** Calculate tab index based on category list */
    internal fun calculateTabIndex(categories: List<Int>): Int {
        // Returns 1 only for a non-empty list containing 1 but neither 2 nor 3: [1] gives 1, [1,
        // 2] gives 0, [] gives 0, [2, 3] gives 0.
        return if ((categories.isEmpty() ||
                    (!categories.contains(2) && !categories.contains(3))) &&
                   categories.isNotEmpty() &&
                   categories.contains(1)) {
            1
        } else {
            0
        }
    }

    /**
     * Any index other than 0 or 1 shows the blank label.
     */
    override fun topAppBarTitle(): String = when (selectedTabIndex.intValue) {
        0 -> getString(R.string.hollywoodLabel)
        1 -> getString(R.string.bollywoodLabel)
        else -> getString(R.string.blankLabel)
    }

    @Composable
    internal fun renderDashboardContentItem(content: DashboardMovieContent, onLongClick: ((Int) -> Unit)?) {
        // Reuses the stored row state for this category, or creates and stores one the first time
        // the category is seen.
        val rowState = remember(content.categoryId) {
            rowStates.getOrPut(content.categoryId) { LazyListState() }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = content.categoryTitle,
                    color = ElneViaWhite,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )

                // Continue-watching rows have no View All button.
                if (!content.resumeWatching) {
                    val haptic = LocalHapticFeedback.current
                    OutlinedButton(
                        onClick = OpenSubCategoryAction(haptic, this@MoviesListScreen, content),
                        modifier = Modifier
                            .height(32.dp)
                            .then(if (!isInitialLoad.value) Modifier.animateContentSize(tween(200)) else Modifier),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = Primary.copy(alpha = 0.1f),
                            contentColor = ElneViaWhite
                        ),
                        border = ButtonDefaults.outlinedButtonBorder.copy(
                            width = 1.dp,
                            brush = SolidColor(ElneViaGray.copy(alpha = 0.5f))
                        ),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                    ) {
                        Text(
                            text = "View All",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            color = ElneViaWhite.copy(alpha = 0.9f)
                        )
                    }
                }
            }


            LazyRow(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .then(if (!isInitialLoad.value) Modifier.animateContentSize(tween(200)) else Modifier),
                state = rowState,
                contentPadding = PaddingValues(horizontal = 4.dp),
                reverseLayout = false,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Items are keyed by composite key and movie id, so teasers keep their identity
                // when the row changes.
                items(
                    items = content.movies,
                    key = { teaser -> "item_${content.compositeKey}_${teaser.movieID}" }
                ) { teaser -> renderMovieTeaser(teaser, content, onLongClick) }
            }
        }
    }

    @Composable
    internal fun renderMovieTeaser(
        teaser: MovieTeaser,
        content: DashboardMovieContent,
        onLongClick: ((Int) -> Unit)?,
        modifier: Modifier = Modifier
    ) {
        val haptic = LocalHapticFeedback.current
        // Width is fixed to thumbnailWidth and height follows the 2:3 ratio, so 135dp wide gives
        // 202.5dp tall.
        ElevatedCard(
            modifier = modifier
                .width(thumbnailWidth.dp)
                .aspectRatio(2f / 3f)
                .combinedClickable(
                    onLongClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick?.invoke(teaser.movieID)
                    },
                    onClick = {
                        if (content.resumeWatching) {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            // In the continue-watching row, a tap behaves like a long press and
                            // passes the teaser id. Other rows open the movie's details screen.
                            onLongClick?.invoke(teaser.movieID)
                        } else {
                            MovieTeaserSelectAction(haptic, this@MoviesListScreen, teaser, content)()
                        }
                    }
                )
                .then(if (!isInitialLoad.value) Modifier.animateContentSize(tween(200)) else Modifier),
            shape = RoundedCornerShape(12.dp),
            elevation = CardDefaults.elevatedCardElevation(
                defaultElevation = 4.dp,
                pressedElevation = 8.dp,
                hoveredElevation = 6.dp
            )
        ) {
            // Image content is built for this teaser and invoked with the card's column scope.
            MovieTeaserImageContent(teaser)(this)
        }
    }


    fun onError(error: Throwable) {
        // A null or blank message becomes "Unspecified Error", so the snackbar and toast always
        // show text.
        val errorMessage = error.message.orEmpty().run { if (trim().isNotEmpty()) this else "Unspecified Error" }
        Log.e(TAG(("onError")), "Error occurred: $errorMessage", error)
        AnalyticsUtility.getInstance(this).logError(error)
        // Snackbar failures are swallowed; the error is still logged, sent to analytics and shown
        // as a toast.
        scope.launch {
            try {
                snackBarHostState.showSnackbar(errorMessage)
            } catch (se: Exception) {
            }
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
    }

    private fun showNoInternetToast() {
        Toast.makeText(this, getString(R.string.noActiveInternetConnectionErrorLabel), Toast.LENGTH_SHORT).show()
    }

    /**
     * Log tags share one prefix followed by the calling function's name, for example
     * "ElneVia.MoviesListScreen.onError".
     */
    private fun TAG(functionName: String): String {
        return "ElneVia.MoviesListScreen.$functionName"
    }
}
