/*
 * Gives the more-info grid item a fixed span of three cells.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ContentScreenMoreInfoSpan {
    operator fun invoke(scope: LazyGridItemSpanScope) = GridItemSpan(3)
}
