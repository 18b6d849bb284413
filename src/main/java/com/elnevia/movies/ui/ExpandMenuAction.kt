/*
 * Callable that opens a menu by setting the shared expand flag to true.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class ExpandMenuAction(private val expandMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expandMenu.value = true
    }
}
