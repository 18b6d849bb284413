/*
 * A no-argument action that finishes the given SubCategorySeriesScreen.
 */
package com.elnevia.movies.ui

internal class SubCategoryFinishAction(
    private val screen: SubCategorySeriesScreen,
) : Function0<Unit> {
    override fun invoke() {
        screen.finish()
    }
}
