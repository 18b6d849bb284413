/*
 * Action object that empties the shared search query when invoked, usable wherever a no-argument
 * click handler is expected.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

private class ClearSearchQueryAction(
    private val searchQuery: MutableState<TextFieldValue>,
) : () -> Unit {
    override fun invoke() {
        searchQuery.value = TextFieldValue("")
    }
}
