/*
 * The UI state of loaded content: loading, empty, error, or success carrying its data.
 */
package com.elnevia.movies.ui

sealed class ContentState<out T> {
    /**
     * Typed as ContentState<Nothing>, these singletons fit any ContentState<T> through the
     * covariant out T.
     */
    object Loading : ContentState<Nothing>()
    object Empty : ContentState<Nothing>()
    object Error : ContentState<Nothing>()
    data class Success<T>(val data: T) : ContentState<T>()
}
