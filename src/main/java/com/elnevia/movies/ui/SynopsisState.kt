/*
 * Four exclusive synopsis states; only Success holds data, one synopsis string.
 */
package com.elnevia.movies.ui

sealed class SynopsisState {
    object Loading : SynopsisState()
    object Empty : SynopsisState()
    object Error : SynopsisState()
    data class Success(val synopsis: String) : SynopsisState()
}
