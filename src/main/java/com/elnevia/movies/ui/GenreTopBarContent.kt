/*
 * Builds the genre movie screen's top bar as a composable lambda, joining the title from
 * genreTitleContent with the back button from navigationIconContent and the caller's scroll
 * behavior.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary

/**
 * Extension function to create the top bar content
 */
@OptIn(ExperimentalMaterial3Api::class)
fun GenreMoviesScreen.genreTopBarContent(
    genreName: String,
    scrollBehavior: TopAppBarScrollBehavior
): @Composable () -> Unit {
    return {
        // The container and scrolled container colors are both Primary, so the bar's background
        // stays the same when the scroll behavior reports content scrolled under it.
        TopAppBar(
            title = genreName.genreTitleContent(),
            navigationIcon = navigationIconContent(),
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Primary,
                scrolledContainerColor = Primary,
                navigationIconContentColor = Color.White,
                titleContentColor = TextPrimary
            ),
            scrollBehavior = scrollBehavior
        )
    }
}
