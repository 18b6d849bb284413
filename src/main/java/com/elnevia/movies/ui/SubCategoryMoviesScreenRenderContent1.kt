package com.elnevia.movies.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary
/**
 * Renders the screen's top bar. Calling it runs composable code, so it must be invoked from inside
 * a composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class SubCategoryMoviesScreenRenderContent1(
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val subCategoryName: String,
    private val screen: SubCategoryMoviesScreen,
) {
    @Composable
    operator fun invoke() {
        // Both container colors are Primary, so the bar keeps one color when content scrolls
        // beneath it. scrollBehavior should be the one attached to the scrolling content, or the
        // bar won't react to that scrolling.
        TopAppBar(
            title = { SubCategoryTitle(subCategoryName) },
            navigationIcon = {
                IconButton(
                    onClick = FinishScreenAction(screen),
                    content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
                )
            },
            colors =
                TopAppBarDefaults.topAppBarColors(
                    containerColor = Primary,
                    scrolledContainerColor = Primary,
                    navigationIconContentColor = Color.White,
                    titleContentColor = TextPrimary,
                ),
            scrollBehavior = scrollBehavior,
        )
    }
}
