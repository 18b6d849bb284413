/*
 * Click callback that stores its tab index as the screen's selected tab.
 */
package com.elnevia.movies.ui

internal class RenderContentTabClick(
    private val screen: WatchedVideosListScreen,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        screen.selectedTabIndex.intValue = index
    }
}
