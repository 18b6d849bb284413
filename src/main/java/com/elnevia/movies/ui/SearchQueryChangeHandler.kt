/*
 * Copies each edited TextFieldValue, with its selection, straight into the shared query state the
 * field reads.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class SearchQueryChangeHandler(
    private val searchQuery: MutableState<TextFieldValue>
) : Function1<TextFieldValue, Unit> {
    override fun invoke(it: TextFieldValue) {
                searchQuery.value = it
            }
}
