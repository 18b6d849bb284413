package com.elnevia.movies.ui

import androidx.activity.compose.setContent

/**
 * Extension fun to set the Composable content for the MoviePlayerScreen.
 */
fun MoviePlayerScreen.setMovieContent() {
    // Hosts MovieContentTheme() as the whole Compose UI of this activity.
    setContent {
        MovieContentTheme()
    }
}
