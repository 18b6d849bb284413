/*
 * Sets the shared menu-expanded flag to false, which collapses the dropdown it drives.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(private val expandMenuState: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        expandMenuState.value = false
    }
}
