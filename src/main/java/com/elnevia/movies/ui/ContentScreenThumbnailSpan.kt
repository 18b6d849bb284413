/*
 * Gives the thumbnail grid item a fixed span of three cells.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ContentScreenThumbnailSpan {
    operator fun invoke(scope: LazyGridItemSpanScope) = GridItemSpan(3)
}
