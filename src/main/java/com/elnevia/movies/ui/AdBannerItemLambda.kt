/*
 * Wraps an ad script and a near-viewport flag as a lazy-list item content function. Each time the
 * list invokes it, it draws one ad banner padded 4dp sideways and 8dp vertically, and passes the
 * flag on as isCriticalAd.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.util.AdBannerView

internal class AdBannerItemLambda(
    private val currentAdScript: String,
    private val isNearViewport: Boolean
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        AdBannerView(currentAdScript, modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp), isCriticalAd = isNearViewport)
    }
}
