/*
 * Renders a TopAppBar with the given title slot and scroll behavior, coloured from the app theme.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary

// Top app bar of the watch-later screen.
internal class WatchLaterTopBar(
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val title: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Container and scrolled container are both Primary, so the background stays the same when
        // content scrolls beneath the bar. The title is drawn in TextPrimary.
        TopAppBar(
            title = title,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Primary,
                scrolledContainerColor = Primary,
                titleContentColor = TextPrimary
            ),
            scrollBehavior = scrollBehavior
        )
    }
}
