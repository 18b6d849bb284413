/*
 * Maps an active series filter to the display name of its type.
 */
package com.elnevia.movies.ui

object FilterLabelProvider : (ActiveSeriesFilter) -> String {

    override fun invoke(it: ActiveSeriesFilter) = it.type.displayName
}
