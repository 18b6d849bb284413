/*
 * Callable that closes a menu by setting the shared expand flag to false.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class CollapseMenuAction(private val expandMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expandMenu.value = false
    }
}
