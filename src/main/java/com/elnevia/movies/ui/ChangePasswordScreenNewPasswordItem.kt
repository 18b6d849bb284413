/*
 * A lazy-list item that hands drawing of the new-password row to the screen's
 * renderNewPasswordLayer.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ChangePasswordScreenNewPasswordItem(screen: ChangePasswordScreen) {
    screen.renderNewPasswordLayer()
}
