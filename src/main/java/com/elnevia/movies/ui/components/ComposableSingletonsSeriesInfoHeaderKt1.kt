/*
 * Holds a composable that shows one genre item, "Action", and passes true as its second argument.
 */
package com.elnevia.movies.ui.components

import androidx.compose.runtime.Composable

internal object ComposableSingletonsSeriesInfoHeaderKt1 {
  internal val lambda_1: @Composable () -> Unit = {
    SeriesGenreAndTagListItem("Action", true)
  }

}
