/*
 * Writes each chosen resolution into shared Compose state, which the play and download actions
 * read when they run.
 */
package com.elnevia.movies.ui.components

import androidx.compose.runtime.MutableState

import com.elnevia.movies.entities.ContentResolution

internal class SelectedFileSetter(
    private val selectedFileDelegate: MutableState<ContentResolution?>
) : (ContentResolution) -> Unit {
    override fun invoke(file: ContentResolution) {
        selectedFileDelegate.value = file
    }
}
