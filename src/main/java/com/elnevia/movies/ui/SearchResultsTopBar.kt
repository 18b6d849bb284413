/*
 * Supplies a search results screen with its top app bar, packaged as a composable no-argument
 * function so it can be passed where a content lambda is expected. The title combines the category
 * name and the search text, and the bar follows the scroll behavior it is given. Its back action
 * calls into the owning screen, so that screen must expose movieCache and finish.
 */
package com.elnevia.movies.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.fillMaxWidth

import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary
/**
 * The scroll behavior should be the one connected to the screen's scrolling content, because the
 * bar only reacts to scrolling that reaches it through that behavior.
 */
class SearchResultsTopBar(
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val categoryName: String,
    private val searchInfo: String,
    private val screen: SearchResultsScreen
) : @Composable () -> Unit {
    /**
     * The title stays on one line and ends in an ellipsis, so a long category or query is cut
     * short instead of making the bar taller.
     */
    @Composable
    override fun invoke() {
        // The navigation button clears the screen's movie cache before finishing the screen, so
        // cached results are dropped when leaving. Container and scrolled colors are both Primary,
        // so the bar keeps one color while content scrolls under it.
        TopAppBar(
            title = {
                Text(
                    text = "Searching in ${categoryName}: $searchInfo",
                    modifier = Modifier.fillMaxWidth(),
                    color = TextPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
            },
            navigationIcon = {
                IconButton(onClick = {

                    screen.movieCache.clear()
                    screen.finish()

                }, content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Primary,
                scrolledContainerColor = Primary,
                navigationIconContentColor = Color.White,
                titleContentColor = TextPrimary,
            ),
            scrollBehavior = scrollBehavior
        )
    }
}
