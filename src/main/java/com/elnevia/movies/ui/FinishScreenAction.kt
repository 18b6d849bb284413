/*
 * Callback object that calls finish on the given SubCategoryMoviesScreen.
 */
package com.elnevia.movies.ui

internal class FinishScreenAction(private val screen: SubCategoryMoviesScreen) : () -> Unit {
    override fun invoke() {
        screen.finish()
    }
}
