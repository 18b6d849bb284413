/*
 * Value-change handler that stores each edited TextFieldValue whole, so selection and composition
 * ranges stay with the text.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

private class SearchQueryChangeAction(
    private val searchQuery: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        searchQuery.value = value
    }
}
