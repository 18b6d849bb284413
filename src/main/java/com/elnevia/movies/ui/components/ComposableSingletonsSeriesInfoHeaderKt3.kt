/*
 * Holds a row-scoped composable that draws a "Close" label in the light gray theme color. It is
 * the same as the first lambda in ComposableSingletonsImdbContentComponentsKt.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elnevia.movies.ui.theme.ElneViaLightGray
internal object ComposableSingletonsSeriesInfoHeaderKt3 {
  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text("Close", color = ElneViaLightGray)
  }

}
