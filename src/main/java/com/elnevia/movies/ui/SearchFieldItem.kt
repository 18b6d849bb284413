/*
 * Renders the search-field list item: a heading above a single-line outlined text field bound to
 * the shared query state. Each keystroke goes through SearchQueryChangeHandler back into that
 * state, which supplies the field's value on the next recomposition. The trailing icon clears the
 * same state, and the keyboard's Search key runs SearchKeyboardActionHandler to drop focus and
 * hide the keyboard. The caller supplies the focus manager and keyboard controller, and a null
 * controller only skips the hiding.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

internal class SearchFieldItem(
    private val searchQuery: MutableState<TextFieldValue>,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
            // The column is full width with 16dp padding on all sides, and the heading's 12dp
            // bottom padding separates it from the field.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                Text(
                    text = "Search Movies",
                    style = MaterialTheme.typography.titleMedium,
                    color = ElneViaWhite,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
                // The field is controlled: its value is read from searchQuery, and typed text
                // appears only after the change handler writes it back. The change handler is
                // remembered across recompositions of this item, while the clear icon and keyboard
                // handler are built anew each time.
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = remember { SearchQueryChangeHandler(searchQuery) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = "Title") },
                    placeholder = { Text(text = "Enter a movie title") },
                    trailingIcon = { ClearSearchIconContent(searchQuery).invoke() },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions =
                        KeyboardActions(
                            onSearch = SearchKeyboardActionHandler(focusManager, keyboardController)
                        ),
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                    colors =
                        TextFieldDefaults.colors(
                            focusedTextColor = ElneViaWhite,
                            unfocusedTextColor = ElneViaLightGray,
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            cursorColor = ElneViaRed,
                            focusedIndicatorColor = ElneViaRed,
                            unfocusedIndicatorColor = ElneViaLightGray
                        )
                )
            }
    }
}
