package com.elnevia.movies.ui

/**
 * Show download removal confirmation dialog alternate action
 */
internal fun MovieDetailsScreen.showRemovalConfirmAlternateAction(onDismiss: () -> Unit): () -> Unit = {
    showConfirmDownloadRemovalDialog.value = true
    onDismiss()
}
