/*
 * Builds the search screen's top app bar from the caption and back-icon composables, passing the
 * scroll behavior through so the bar responds to content scrolling.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary
class SearchTopBarContent(
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val categoryName: String,
    private val searchInfo: String,
    private val screen: SearchResultsScreenMovies,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Primary is used for both the resting and the scrolled container colors, so the bar keeps
        // one color when content scrolls under it.
        TopAppBar(
            title = { SearchCaptionContent(categoryName, searchInfo)() },
            navigationIcon = { CloseSearchIconContent(screen)() },
            scrollBehavior = scrollBehavior,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Primary,
                scrolledContainerColor = Primary,
                navigationIconContentColor = Color.White,
                titleContentColor = TextPrimary
            )
        )
    }
}
