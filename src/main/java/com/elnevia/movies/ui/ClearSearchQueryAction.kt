/*
 * Resets the shared search query to an empty TextFieldValue, dropping its text and selection
 * together.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ClearSearchQueryAction(
    private val searchQuery: MutableState<TextFieldValue>
) : () -> Unit {
    override fun invoke() {
                        searchQuery.value = TextFieldValue("")
                    }
}
