/*
 * Draws the search field's trailing clear button only while the shared query holds text. Pressing
 * it runs a ClearSearchQueryAction on that same MutableState, which empties the field and hides
 * the button on the next recomposition.
 */
package com.elnevia.movies.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import com.elnevia.movies.ui.theme.ElneViaLightGray

internal class ClearSearchIconContent(
    private val searchQuery: MutableState<TextFieldValue>
) {
    @Composable
    operator fun invoke() {
            // Reading the state here makes this recompose on each edit, so an empty query, such as
            // just after clearing, draws nothing.
            if (searchQuery.value.text.length > 0) {
                val onClear = remember { ClearSearchQueryAction(searchQuery) }
                IconButton(
                    onClick = onClear,
                    modifier = Modifier
                ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Clear search",
                            tint = ElneViaLightGray
                        )
                }
            }
    }
}
