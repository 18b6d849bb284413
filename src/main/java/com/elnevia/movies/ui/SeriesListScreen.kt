/*
 * Shows series as a vertical list of categories, each a titled horizontal row of poster cards,
 * with a banner ad after every second category, scroll-driven paging and pull-to-refresh. State
 * lives in Compose snapshot fields on the activity: renderContent reads seriesList, isLoadingMore,
 * isRefreshing and catgBannerAdScript, while loadFromDatabase, loadMoreContent and
 * onRefreshTriggered write them. loadFromDatabase replaces the list with the first page read from
 * the local store. Scrolling near the end calls loadMoreContent, which fetches the next page
 * through appInitializer and then appends that page read back from storage. Refresh runs
 * initializeApp and then reloads the first page, and loadedCompositeKeys keeps rows unique across
 * both paths.
 */
package com.elnevia.movies.ui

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
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.lifecycleScope
import com.elnevia.movies.R
import com.elnevia.movies.entities.Series
import com.elnevia.movies.entities.SeriesTeaser
import com.elnevia.movies.managers.DashboardManager
import com.elnevia.movies.managers.SeriesManager
import com.elnevia.movies.ui.components.EmptyStateMessage
import com.elnevia.movies.ui.components.LoadingItem
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.AppInitializer
import com.elnevia.movies.util.ElneViaUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity built on ActivityBase that supplies the screen body through renderContent, reports tab
 * index 2 and the title "Series", and scrolls to the top on a FAB click.
 */
class SeriesListScreen : ActivityBase() {

    // --- List State ---
    internal val dashboardManager by lazy { DashboardManager(this) }
    /**
     * Created lazily with the activity's lifecycleScope; loadMoreContent uses it for paged fetches
     * and onRefreshTriggered uses it for the full reload.
     */
    private val appInitializer by lazy { AppInitializer(lifecycleScope) }

    /**
     * Categories in display order, each rendered as one LazyColumn item. Rows are appended only
     * when their compositeKey was newly added to loadedCompositeKeys, so the two stay in step.
     */
    internal val seriesList = mutableStateListOf<DashboardManager.DashboardSeriesContent>()
    /**
     * Only read in this class: a non-null value suppresses the empty-state message and lets the
     * FAB scroll.
     */
    internal val continueWatchingItem = mutableStateOf<DashboardManager.DashboardSeriesContent?>(null)

    /**
     * Percent of screen width given to each poster card; a 411 dp wide screen gives 411 * 33 / 100
     * = 135 dp after integer division.
     */
    private val widthPercent = 33
    /**
     * Assigned on the first composition of renderContent, so onFABClick relies on the content
     * having been composed before it runs.
     */
    internal lateinit var listState: LazyListState
    /**
     * Drives the pull-refresh indicator and stops onRefreshTriggered from starting a second
     * refresh while one is running.
     */
    internal val isRefreshing = mutableStateOf(false)
    /**
     * Recomputed on every composition of renderContent and read by renderSeriesTeaser as the card
     * width in dp.
     */
    private var thumbnailWidth: Int = 0
    /**
     * When null or blank, renderContent emits no ad items at all.
     */
    internal val catgBannerAdScript = mutableStateOf<String?>(null)
    private var currentPage: Int = 0

    // --- Pagination State ---
    internal val pageSize = 15
    /**
     * Blocks overlapping page loads; while true, a LoadingItem is appended and the empty-state
     * message is hidden.
     */
    internal var isLoadingMore = mutableStateOf(false)
    /**
     * Set to false when a page brings back fewer than pageSize rows or a load fails;
     * onRefreshTriggered sets it back to true.
     */
    internal var canLoadMore = mutableStateOf(true)
    // Tracks how many sub-categories have been loaded so far
    private val loadedSubCategoryCount = mutableIntStateOf(0)

    // Tracks which category IDs + composite keys are currently loaded to prevent duplicate scrolling lists
    internal val loadedCategoryIds = mutableSetOf<Int>()
    /**
     * Composite keys of the rows in seriesList, used as the duplicate filter. loadFromDatabase
     * clears it together with the list.
     */
    internal val loadedCompositeKeys = mutableSetOf<String>()

    /**
     * While true, the header button, rows and cards skip animateContentSize so the first fill does
     * not animate. It is cleared by loadFromDatabase or by a failed refresh, and set again when a
     * refresh starts.
     */
    internal val isInitialLoad = mutableStateOf(true)

    /**
     * Builds the paged category list inside a pull-to-refresh box and hosts the details sheet
     * opened by a long press on a card.
     */
    @OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // remember returns the same LazyListState on every recomposition, so reassigning the field
        // does not reset the scroll position.
        listState = remember { LazyListState() }

        // Pulling calls onRefreshTriggered; the indicator follows isRefreshing, which the refresh
        // callbacks clear.
        val pullRefreshState = rememberPullRefreshState(
            refreshing = isRefreshing.value,
            onRefresh = ::onRefreshTriggered
        )

        val configuration = LocalConfiguration.current
        val screenWidth = configuration.screenWidthDp
        // Integer percent of the screen width in dp, for example 360 * 33 / 100 = 118.
        thumbnailWidth = (screenWidth * widthPercent) / 100

        // A non-null value composes SeriesDetailsBottomSheet; the dismiss handler resets it to
        // null.
        var selectedSeries by remember { mutableStateOf<Series?>(null) }
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val scope = rememberCoroutineScope()
        val context = LocalContext.current

        // The Unit key runs the initializer once when the screen enters composition, not on later
        // recompositions.
        LaunchedEffect(Unit) {
            SeriesListInitializer(context, this@SeriesListScreen)()
        }

        LaunchedEffect(listState) {
            // snapshotFlow emits only when the last visible index changes, so a page request is
            // considered once per new index rather than on every frame.
            snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
                .collect { lastVisibleIndex ->
                    val totalItems = listState.layoutInfo.totalItemsCount
                    if (lastVisibleIndex != null && totalItems > 0) {
                        // Near-end threshold: with 20 items, reaching index 16 triggers a load.
                        // The count includes ad and loader items, not only categories.
                        if (lastVisibleIndex >= totalItems - 4) {
                            // Only paginate if there are more sub-category slots to fetch
                            if (canLoadMore.value && !isLoadingMore.value) {
                                loadMoreContent()
                            }
                        }
                    }
                }
        }

        // Tracks the visible index span for ad placement. With nothing visible, it falls back to
        // 0..0.
        val visibleRange = remember {
            derivedStateOf {
                val first = listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
                val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                first..last
            }
        }

        Box(modifier = Modifier.fillMaxSize().padding(innerPadding).pullRefresh(pullRefreshState), contentAlignment = Alignment.TopStart) {
            LazyColumn(modifier = Modifier.fillMaxWidth(), state = listState) {
                // Read once per list build, so every ad in one pass uses the same script.
                val bannerScript = catgBannerAdScript.value

                // Number of categories rendered so far, used to inject 1 ad for every 2 categories
                var categoryIndex = 0

                seriesList.forEachIndexed { index, item ->
                    categoryIndex = index + 1

                    // Keys must be unique in a LazyColumn; the compositeKey filter used on every
                    // insert into seriesList keeps this part distinct.
                    item(key = "cat_${item.compositeKey}_${item.categoryTitle}") {
                        renderDashboardContentItem(item) { seriesId ->
                            scope.launch {
                                // fetchFullSeries may return null; the sheet state is still shown,
                                // but no SeriesDetailsBottomSheet is composed for a null
                                // selection.
                                selectedSeries = fetchFullSeries(seriesId)
                                sheetState.show()
                            }
                        }
                    }

                    // Inject ad after every 2 items (categories)
                    if (categoryIndex % 2 == 0 && !bannerScript.isNullOrBlank()) {
                        // The ad's position in the whole list counts the categories and the
                        // earlier ads. For index 3: 3 + 1 + 1 = 5, after cat0, cat1, ad, cat2 and
                        // cat3 at positions 0 to 4.
                        val adPosition = index + (index / 2) + 1
                        // True when the ad sits within five items of the visible span; the value
                        // is passed to AdBannerItemLambda.
                        val shouldShow = adPosition in (visibleRange.value.first - 5)..(visibleRange.value.last + 5)

                        // Keyed by the category index, so an ad keeps its identity while the
                        // categories before it stay the same.
                        item(key = "ad_after_cat_idx_$index") {
                            AdBannerItemLambda(bannerScript, shouldShow)(this)
                        }
                    }
                }

                // Loading more indicator. It has no key: the list keeps its place by the first visible
                // item's key, so a keyed indicator shown alone (a page asked for before the stored rows
                // landed) stayed first as those rows came above it, and the list ended scrolled to the end.
                if (isLoadingMore.value) {
                    item {
                        LoadingItem()
                    }
                }

                // The message appears only when nothing is loaded and no refresh or page load is
                // in progress, so it does not flash during loading.
                if (seriesList.isEmpty() && continueWatchingItem.value == null && !isRefreshing.value && !isLoadingMore.value) {
                    item {
                        EmptyStateMessage("No series available. Pull down to refresh.")
                    }
                }
            }
            // zIndex 99 keeps the indicator drawn above the list items.
            PullRefreshIndicator(
                refreshing = isRefreshing.value,
                state = pullRefreshState,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .zIndex(99f)
            )
        }

        val series = selectedSeries
        if (series != null) {
            // Clears the selection only after the hide coroutine completes, so the sheet animates
            // out before leaving composition; invokeOnCompletion also fires if that coroutine is
            // cancelled.
            SeriesDetailsBottomSheet(series = series, onDismiss = {
                scope.launch { sheetState.hide() }.invokeOnCompletion { selectedSeries = null }
            })
        }
    }

    /**
     * Looks up the full Series on the IO dispatcher with a new SeriesManager for each call,
     * keeping the lookup off the main thread.
     */
    internal suspend fun fetchFullSeries(seriesId: Int): Series? = withContext(Dispatchers.IO) {
        SeriesManager(this@SeriesListScreen).fromID(seriesId)
    }

    // --- Composables ---

    @Composable
    internal fun renderDashboardContentItem(content: DashboardManager.DashboardSeriesContent, onSeriesLongPress: (Int) -> Unit) {
        // One category block: a title row with an optional see-all button, then a horizontal row
        // of poster cards.
        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = content.categoryTitle,
                    color = ElneViaWhite,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f)
                )

                // Resume-watching rows get no see-all button; all other rows get one wired to
                // SubCategoryClickLambda.
                if (!content.resumeWatching) {
                    val haptic = LocalHapticFeedback.current
                    OutlinedButton(
                        onClick = SubCategoryClickLambda(haptic, this@SeriesListScreen, content),
                        modifier = Modifier.height(32.dp).then(if (!isInitialLoad.value) Modifier.animateContentSize(tween(200)) else Modifier),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.outlinedButtonColors(containerColor = Primary.copy(alpha = 0.1f), contentColor = ElneViaWhite),
                        border = ButtonDefaults.outlinedButtonBorder.copy(width = 1.dp, brush = SolidColor(ElneViaGray.copy(alpha = 0.5f))),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                    ) {
                        SeeAllLabelLambda(content)(this)
                    }
                }
            }

            // Lazily composes one card per teaser in content.series, spaced 8 dp apart.
            LazyRow(modifier = Modifier.padding(top = 8.dp).then(if (!isInitialLoad.value) Modifier.animateContentSize(tween(200)) else Modifier), contentPadding = PaddingValues(horizontal = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(content.series) { teaser ->
                    renderSeriesTeaser(teaser, content, onSeriesLongPress)
                }
            }
        }
    }

    /**
     * Poster card at thumbnailWidth and a 2:3 ratio, so a 135 dp wide card is 202.5 dp tall. A tap
     * goes to SeriesTeaserDetailsLambda and a long press to SeriesTeaserLongPressLambda, which
     * receives onSeriesLongPress.
     */
    @Composable
    internal fun renderSeriesTeaser(teaser: SeriesTeaser, content: DashboardManager.DashboardSeriesContent, onSeriesLongPress: (Int) -> Unit, modifier: Modifier = Modifier) {
        val haptic = LocalHapticFeedback.current

        ElevatedCard(
            modifier = modifier
                .width(thumbnailWidth.dp)
                .aspectRatio(2f / 3f)
                .combinedClickable(
                    onClick = SeriesTeaserDetailsLambda(haptic, this@SeriesListScreen, content, teaser),
                    onLongClick = SeriesTeaserLongPressLambda(haptic, onSeriesLongPress, teaser)
                )
                .then(if (!isInitialLoad.value) Modifier.animateContentSize(tween(200)) else Modifier),
            shape = RoundedCornerShape(12.dp),
            elevation = CardDefaults.elevatedCardElevation(defaultElevation = 4.dp, pressedElevation = 8.dp, hoveredElevation = 6.dp)
        ) { SeriesTeaserImageContent(teaser)(this) }
    }

    // --- Data Loading ---

    /**
     * Loads the first page of categorized series from the local DB.
     */
    internal suspend fun loadFromDatabase() {
        // Queries on IO and then switches to Main to change the snapshot state. The limit of 15
        // matches pageSize, so the first paged load starts right after this page.
        withContext(Dispatchers.IO) {
            val dashboardContent = dashboardManager.getCategorizedSeriesForDashboard(
                offset = 0,
                limit = 15
            ).toList()
            withContext(Dispatchers.Main) {
                seriesList.clear()
                loadedCompositeKeys.clear()
                dashboardContent.forEach { content ->
                    if (loadedCompositeKeys.add(content.compositeKey)) seriesList.add(content)
                }
                // Cleared only after the list is filled, so the first population renders without
                // content-size animations.
                isInitialLoad.value = false
            }
        }
    }

    /**
     * Loads the next page of content after user scrolls to the bottom.
     *
     * Step 1: Fetches the next `pageSize` series sub-categories from the network.
     * Step 2: Reads the newly fetched sub-categories from THIS page's range directly from DB and merges them.
     */
    internal fun loadMoreContent() {
        // Checked here as well as at the call site, so a direct call also cannot start a second
        // load.
        if (isLoadingMore.value) return
        isLoadingMore.value = true

        // 1. Calculate the offset based on how many series categories are already loaded
        val currentOffset = seriesList.size

        // The offset is the number of distinct rows shown, so after a first page of 15 rows the
        // next request starts at 15.
        Log.d(TAG("loadMoreContent"), "Fetching next page for series. Offset: $currentOffset")

        scope.launch {
            try {
                // Step 1 — Fetch the next set of series categories from network
                val fetchResult = appInitializer.fetchPaginatedSeriesSubCategories(
                    context = this@SeriesListScreen,
                    offset = currentOffset,
                    limit = pageSize
                )

                Log.d(TAG("loadMoreContent"), "Fetched $fetchResult new subcategories (includes series data).")

                // fetchResult is the count of sub-categories fetched; zero skips the read-back
                // step entirely.
                if (fetchResult > 0) {
                    // Step 2 — Read the newly fetched items directly from DB for this specific page
                    val newDashboardContent = withContext(Dispatchers.IO) {
                        // Reads back only the page that starts at currentOffset, matching the
                        // range just fetched.
                        SeriesListPageFetcher(this@SeriesListScreen, currentOffset)()
                    }

                    // Appends on Main, keeping the key-set filter and the list mutation on one
                    // thread.
                    withContext(Dispatchers.Main) {
                        newDashboardContent.forEach { content ->
                            if (loadedCompositeKeys.add(content.compositeKey)) seriesList.add(content)
                        }
                    }
                }

                // If fewer than pageSize were fetched, we've reached the last available page
                if (fetchResult < pageSize) {
                    // For example, 7 rows fetched against a pageSize of 15 ends paging until the
                    // next refresh.
                    canLoadMore.value = false
                    Log.d(TAG("loadMoreContent"), "Last page fetched for series.")
                }
            } catch (e: Exception) {
                // A failure reports the error and stops paging, so scrolling does not keep
                // retrying; a refresh re-enables it.
                onError(e)
                canLoadMore.value = false
            } finally {
                // Runs on success, a short page or a failure, removing the LoadingItem and
                // allowing the next request.
                isLoadingMore.value = false
            }
        }
    }

    // --- Pull-to-Refresh ---

    internal fun onRefreshTriggered() {
        // Ignores pulls while a refresh is already running.
        if (isRefreshing.value) return

        // Check for internet before attempting refresh
        if (!ElneViaUtility.isInternetAvailable(this)) {
            showNoInternetToast()
            return
        }

        // Flags are set before the reload: the indicator shows, paging is re-armed for the new
        // data, and animations are suppressed until loadFromDatabase clears them.
        isRefreshing.value = true
        canLoadMore.value = true
        isInitialLoad.value = true

        Log.d(TAG("onRefreshTriggered"), "User pull-to-refresh for series. Hitting network.")

        scope.launch {
            try {
                // On success the first page is reloaded; on error the refresh and initial-load
                // flags are cleared so the indicator stops.
                appInitializer.initializeApp(
                    this@SeriesListScreen,
                    onSuccess = {
                        scope.launch {
                            // isRefreshing is cleared only after the reload finishes, so the
                            // indicator stays up until the new rows are in place.
                            loadFromDatabase()
                            isRefreshing.value = false
                        }
                    },
                    onError = { error ->
                        // initializeApp calls back on an IO thread; the toast needs the main one.
                        runOnUiThread {
                            onError(error)
                            isRefreshing.value = false
                            isInitialLoad.value = false
                        }
                    }
                )
            } catch (e: Exception) {
                // Catches exceptions thrown directly by initializeApp, as opposed to those
                // reported through its onError callback.
                onError(e)
                isRefreshing.value = false
                isInitialLoad.value = false
            }
        }
    }

    /**
     * Scrolls to the top only when there is content; with an empty list, nothing happens.
     */
    override fun onFABClick() {
        scope.launch {
            if (seriesList.isNotEmpty() || continueWatchingItem.value != null) {
                listState.animateScrollToItem(0)
            }
        }
    }

    override fun tabIndex(): Int = 2
    override fun topAppBarTitle(): String = "Series"

    fun onError(error: Throwable) {
        // A null or whitespace-only message falls back to "Unspecified Error".
        val message = error.message?.takeIf { it.trim().isNotEmpty() } ?: "Unspecified Error"
        Log.e(TAG("onError"), "Error occurred: $message", error)
        // Each error is logged locally, sent to analytics, and shown both as a snackbar and as a
        // toast.
        AnalyticsUtility.getInstance(this).logError(error)

        scope.launch {
            // A failure while showing the snackbar is swallowed, so the toast below still appears.
            try { snackBarHostState.showSnackbar(message) } catch (_: Exception) {}
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun showNoInternetToast() {
        Toast.makeText(
            this,
            getString(R.string.noActiveInternetConnectionErrorLabel),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Builds log tags such as "ElneVia.SeriesListScreen.onError".
     */
    internal fun TAG(label: String) = "ElneVia.SeriesListScreen.$label"
}
