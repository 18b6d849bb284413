/*
 * Draws a full-width, padded column with a heading above a single-line outlined search field whose
 * text lives in a MutableState owned by the caller. The field shows searchQuery.value and sends
 * each edit to OutlinedTextFieldValueChange, so the typed text only changes through that handler
 * and the caller sees it through the shared state. The label, placeholder and trailing icon come
 * from separate composables, and the trailing icon gets the same state object. Pressing the
 * keyboard's Search key hands the focus manager and the nullable keyboard controller to
 * SearchFieldAction.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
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
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SearchFieldItem(
    searchQuery: MutableState<TextFieldValue>,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Search Series",
            color = ElneViaWhite,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        // singleLine stops the Enter key from adding a newline, and ImeAction.Search makes the
        // keyboard show Search, whose onSearch runs SearchFieldAction. Transparent containers let
        // the parent background show through, and red marks the cursor and the focused outline.
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { OutlinedTextFieldValueChange(searchQuery, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { OutlinedTextFieldLabel() },
            placeholder = { OutlinedTextFieldPlaceholder() },
            trailingIcon = {
                OutlinedTextFieldTrailingIcon(searchQuery)
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Search
            ),
            keyboardActions = KeyboardActions(
                onSearch = { SearchFieldAction(focusManager, keyboardController) }
            ),
            colors = TextFieldDefaults.colors(
                focusedTextColor = ElneViaWhite,
                unfocusedTextColor = ElneViaLightGray,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                cursorColor = ElneViaRed,
                focusedIndicatorColor = ElneViaRed,
                unfocusedIndicatorColor = ElneViaLightGray
            ),
            shape = RoundedCornerShape(8.dp)
        )
    }
}
