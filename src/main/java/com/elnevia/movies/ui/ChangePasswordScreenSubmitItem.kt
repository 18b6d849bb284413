/*
 * A lazy-list item that hands drawing of the submit row to the screen's renderSubmitLayer.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ChangePasswordScreenSubmitItem(screen: ChangePasswordScreen) {
    screen.renderSubmitLayer()
}
