/*
 * Renders one series teaser of a dashboard section in a lazy list. It picks the entry by index and
 * hands it to the screen's teaser renderer, together with the section, the long-press callback and
 * an animation modifier.
 */
package com.elnevia.movies.ui

import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elnevia.movies.entities.SeriesTeaser
import com.elnevia.movies.managers.DashboardManager

internal class SeriesItemLambda(
    private val items: List<*>,
    private val screen: SeriesListScreen,
    private val item: DashboardManager.DashboardSeriesContent,
    private val onSeriesLongPress: (Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast requires every list entry to be a SeriesTeaser; any other type throws
        // ClassCastException.
        val series = items[index] as SeriesTeaser
        // Item animations are skipped during the initial load
        val animateModifier = if (!screen.isInitialLoad.value) {
            with(scope) {
                // The three 300ms tweens set the item's fade-in, placement and fade-out
                // animations, in that order.
                Modifier.animateItem(
                    tween(300),
                    tween(300),
                    tween(300)
                )
            }
        } else {
            Modifier
        }
        screen.renderSeriesTeaser(series, item, onSeriesLongPress, animateModifier)
    }
}
