/*
 * Holds a composable that places the genre-item lambda from
 * ComposableSingletonsSeriesInfoHeaderKt1 inside a Surface, which draws it as its content.
 */
package com.elnevia.movies.ui.components

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSeriesInfoHeaderKt2 {
  internal val lambda_2: @Composable () -> Unit = {
    Surface(content = ComposableSingletonsSeriesInfoHeaderKt1.lambda_1)
  }

}
