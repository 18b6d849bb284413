/*
 * Binds one resolution to a selection callback, giving a no-argument action that reports that
 * resolution on every run.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.entities.ContentResolution

private class FileSelectedAction(
    private val onFileSelected: (ContentResolution) -> Unit,
    private val file: ContentResolution
) : () -> Unit {
    override fun invoke() {
        onFileSelected.invoke(file)
    }
}
