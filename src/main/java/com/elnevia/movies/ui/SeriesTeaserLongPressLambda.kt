/*
 * Long-press handler for a series teaser that gives haptic feedback and then hands the series ID
 * to the callback it was given.
 */
package com.elnevia.movies.ui

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import com.elnevia.movies.entities.SeriesTeaser

internal class SeriesTeaserLongPressLambda(
    private val haptic: HapticFeedback,
    private val onSeriesLongPress: (Int) -> Unit,
    private val seriesTeaser: SeriesTeaser
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // Only the ID is passed, and the callback decides what happens next.
        onSeriesLongPress.invoke(seriesTeaser.seriesID)
    }
}
