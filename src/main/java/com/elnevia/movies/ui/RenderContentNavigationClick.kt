/*
 * Function object that forwards every call to screen.onTopAppBarNavigationClick.
 */
package com.elnevia.movies.ui

class RenderContentNavigationClick(
    private val screen: WatchedVideosListScreen
) :()-> Unit
{
    override fun invoke() {
        screen.onTopAppBarNavigationClick()
    }
}
