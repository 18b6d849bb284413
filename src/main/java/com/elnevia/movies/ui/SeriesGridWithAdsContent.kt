/*
 * Builds the grid content for a paged series list: one cell per loaded series, followed by status
 * cells chosen from the Paging load states. When invoked with a LazyGridScope, it adds cells in
 * this order: the series items, a footer for the append state, a cell for the refresh state and,
 * when a finished refresh produced nothing, an empty-state cell. Each check reads
 * lazyPagingItems.loadState at the time the grid is built, so which extra cells appear follows the
 * states Paging reports then.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey

import com.elnevia.movies.entities.Series
import com.elnevia.movies.ui.components.ErrorItem

private class SeriesGridWithAdsContent(
    private val lazyPagingItems: LazyPagingItems<Series>,
    private val screen: SubCategorySeriesScreen,
    private val onSeriesLongPress: (Series) -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(gridScope: LazyGridScope) {
            // Items are keyed by seriesID, so a cell keeps its state when the list shifts around
            // it; LazyGrid requires these keys to be unique across the grid.
            gridScope.items(
                count = lazyPagingItems.itemCount,
                key = lazyPagingItems.itemKey { it.seriesID },
                itemContent = SeriesGridWithAdsItem(
                    lazyPagingItems,
                    screen,
                    onSeriesLongPress,
                ),
            )
            // Append and refresh are checked independently, so a footer and a refresh cell can
            // both appear in the same pass; states other than Loading and Error add nothing.
            when (lazyPagingItems.loadState.append) {
                is LoadState.Loading -> {
                    gridScope.item(
                        span = AppendLoadingSpan(screen),
                        content = ComposableSingletonsSubCategorySeriesScreenKt.lambda_2,
                    )
                }
                is LoadState.Error -> {
                    gridScope.item(span = AppendErrorSpan(screen), content = AppendErrorItem(lazyPagingItems))
                }
                else -> Unit
            }
            when (lazyPagingItems.loadState.refresh) {
                is LoadState.Loading -> {
                    gridScope.item(
                        span = RefreshLoadingSpan(screen),
                        content = ComposableSingletonsSubCategorySeriesScreenKt.lambda_3,
                    )
                }
                is LoadState.Error -> {
                    gridScope.item(
                        span = RefreshErrorSpan(screen),
                        content = { ErrorItem(retry = LazyPagingRetry(lazyPagingItems)) },
                    )
                }
                else -> Unit
            }
            // Only a settled refresh with no rows shows this cell, e.g. refresh NotLoading and
            // itemCount 0; while refresh is Loading, the branch above applies instead.
            if (lazyPagingItems.loadState.refresh is LoadState.NotLoading && lazyPagingItems.itemCount == 0) {
                gridScope.item(
                    span = { GridItemSpan(screen.GRID_COLUMNS) },
                    content = ComposableSingletonsSubCategorySeriesScreenKt.lambda_4,
                )
            }
        }
}
