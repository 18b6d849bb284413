/*
 * Sets the shared menu-expanded flag to true, which opens the dropdown it drives.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(private val expandMenuState: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        expandMenuState.value = true
    }
}
