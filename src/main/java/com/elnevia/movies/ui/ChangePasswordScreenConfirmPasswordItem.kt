/*
 * A lazy-list item that hands drawing of the confirm-password row to the screen's
 * renderConfirmPasswordLayer.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ChangePasswordScreenConfirmPasswordItem(screen: ChangePasswordScreen) {
    screen.renderConfirmPasswordLayer()
}
