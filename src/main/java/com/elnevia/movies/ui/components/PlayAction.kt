/*
 * Builds a no-argument play action that reads the selected resolution from shared state when
 * invoked and skips the play callback while nothing is selected.
 */
package com.elnevia.movies.ui.components

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.ContentResolution

internal class PlayAction(
    private val onPlay: (ContentResolution) -> Unit,
    private val selectedFileDelegate: MutableState<ContentResolution?>
) : () -> Unit {
    override fun invoke() {
        if (selectedFileDelegate.value != null) {
            onPlay(selectedFileDelegate.value!!)
        }
    }

}
