/*
 * Supplies the top bar's back arrow for the genre screen; pressing it clears the screen's movie
 * cache and then finishes the screen.
 */
package com.elnevia.movies.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Extension function for navigation icon
 */
fun GenreMoviesScreen.navigationIconContent(): @Composable () -> Unit {
    return {
        // The cache is cleared before finish(), so leaving through this button always drops the
        // cached movies.
        IconButton(
            onClick = {
                movieCache.clear()
                finish()
            }
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back"
            )
        }
    }
}
