/*
 * Composes one ad banner row in a lazy list, passing the stored script and viewport-proximity flag
 * to AdBannerView with fixed padding.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.util.AdBannerView

internal class AdBannerItemContent(
    private val currentAdScript: String,
    private val isNearViewport: Boolean
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Composes the banner with the lazy item scope as the receiver.
        with(item) {
            AdBannerView(
                currentAdScript,
                Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                isNearViewport
            )
        }
    }
}
