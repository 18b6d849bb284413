package com.elnevia.movies.ui

/**
 * No-argument callback that closes the screen by calling its finish().
 */
private class SubCategoryFinishAction(
    private val screen: SubCategorySeriesScreen,
) : Function0<Unit> {
    override fun invoke() {
        screen.finish()
    }
}
