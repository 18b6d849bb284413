/*
 * Shows a red clear button beside the search field only while the query has text. Pressing it
 * writes an empty value into the same query state, and the next recomposition removes the button.
 */
package com.elnevia.movies.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue
import com.elnevia.movies.ui.theme.ElneViaRed

private class ClearSearchIcon(
    private val searchQuery: MutableState<TextFieldValue>,
) {
    @Composable
    fun Content() {
        if (searchQuery.value.text.isNotEmpty()) {
            // Remembered inside the branch, so it is dropped when the text empties and rebuilt the
            // next time text appears.
            val onClick = remember { ClearSearchQueryAction(searchQuery = searchQuery) }
            IconButton(
                onClick = onClick
            ) {
                Icon(
                    imageVector = Icons.Filled.Clear,
                    contentDescription = "Limpar busca",
                    tint = ElneViaRed
                )
            }
        }
    }
}
