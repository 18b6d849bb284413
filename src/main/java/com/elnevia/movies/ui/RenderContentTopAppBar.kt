package com.elnevia.movies.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable

import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary
@OptIn(ExperimentalMaterial3Api::class)
internal class RenderContentTopAppBar(
    private val scrollBehavior: TopAppBarScrollBehavior?,
    private val screen: WatchedVideosListScreen
) {
    @Composable
    operator fun invoke() {
        // Both container colors are Primary, so the bar keeps one color when content scrolls under
        // it. A null scrollBehavior leaves the bar fixed in place.
        TopAppBar(
            title = { Text(text = "Watched Videos") },
            navigationIcon = { RenderContentTopAppBarNavigationIcon(screen)() },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Primary,
                scrolledContainerColor = Primary,
                titleContentColor = TextPrimary
            ),
            scrollBehavior = scrollBehavior
        )
    }
}
