/*
 * Long-press handler for a movie teaser: it plays long-press haptic feedback, then passes the
 * teaser's movie ID to the callback.
 */
package com.elnevia.movies.ui

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import com.elnevia.movies.entities.MovieTeaser

internal class MovieTeaserLongPressAction(
    private val haptic: HapticFeedback,
    private val onMovieLongPress: (Int) -> Unit,
    private val movieTeaser: MovieTeaser,
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onMovieLongPress(movieTeaser.movieID)
    }
}
