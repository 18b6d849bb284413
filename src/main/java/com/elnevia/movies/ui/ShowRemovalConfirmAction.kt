package com.elnevia.movies.ui

/**
 * Shows the download removal confirmation dialog and dismisses the manage dialog
 */
internal fun MovieDetailsScreen.showRemovalConfirmAction(onDismiss: () -> Unit): () -> Unit = {
    showConfirmDownloadRemovalDialog.value = true
    onDismiss()
}
