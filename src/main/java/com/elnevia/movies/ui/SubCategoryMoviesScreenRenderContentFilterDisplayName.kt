/*
 * Maps an applied filter to the display name of its type.
 */
package com.elnevia.movies.ui

internal class SubCategoryMoviesScreenRenderContentFilterDisplayName :
    Function1<ActiveFilter, String> {
    override fun invoke(filter: ActiveFilter): String {
        return filter.type.displayName
    }
}
