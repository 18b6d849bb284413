/*
 * A single shared callback that does nothing when invoked; GenresDialogPreviewContent passes it to
 * SeriesGenresDialog.
 */
package com.elnevia.movies.ui.components

internal object NoOpDismissAction : () -> Unit {
    override fun invoke() {}
}
