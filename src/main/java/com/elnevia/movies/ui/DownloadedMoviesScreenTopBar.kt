/*
 * Wraps a Material 3 top app bar in the screen's theme colors, with the caller supplying the title
 * and scroll behavior.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary

/**
 * TopAppBar and TopAppBarScrollBehavior require this experimental opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
private class DownloadedMoviesScreenTopBar(
    private val title: @Composable () -> Unit,
    private val scrollBehavior: TopAppBarScrollBehavior
) {
    /**
     * As an operator, invoke lets an instance be called like a composable function, for example
     * topBar().
     */
    @Composable
    operator fun invoke() {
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
