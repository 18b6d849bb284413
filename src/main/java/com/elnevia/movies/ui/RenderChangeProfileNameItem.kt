/*
 * Draws the change-profile-name section as one lazy list item by handing the call to the screen.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class RenderChangeProfileNameItem(private val screen: UserAccountScreen) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        screen.renderChangeProfileNameLayer()
    }
}
