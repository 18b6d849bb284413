/*
 * Turns one dashboard category into lazy-list content: invoking it with a LazyListScope adds one
 * item per movie in that category and has the screen draw each teaser.
 */
package com.elnevia.movies.ui

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier

import com.elnevia.movies.managers.DashboardManager

internal class DashboardMovieRow(
    private val item: DashboardManager.DashboardMovieContent,
    private val screen: MoviesListScreen,
    private val onMovieLongPress: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.items(
            item.movies.size,
            key = { idx -> "${item.compositeKey}_${item.movies[idx].movieID}" },
            contentType = { null },
        ) { idx ->
            val movie = item.movies[idx]
            // animateItemPlacement follows items by the keys above, and moves take 300 ms.
            screen.renderMovieTeaser(
                movie,
                item,
                onMovieLongPress,
                // Placement is only animated once the initial load has finished
                if (!screen.isInitialLoad.value) Modifier.animateItemPlacement(tween(300)) else Modifier,
            )
        }
    }
}
