/*
 * Draws the full-width search submit button inside a lazy list row. Whether it can be clicked
 * comes from an externally supplied state that is read on each composition. The click handler is a
 * SearchSubmitAction built from the screen, the keyboard controller and every selection and query
 * state holder, so the button itself keeps no state.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.elnevia.movies.R
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

internal class SearchButtonItem(
    private val screen: SearchContentScreen,
    private val keyboardController: SoftwareKeyboardController?,
    private val isSubmitEnabled: State<Boolean>,
    private val selectedSearchOptions: SnapshotStateList<String>,
    private val selectedGenres: SnapshotStateList<String>,
    private val searchQuery: MutableState<TextFieldValue>,
    private val selectedSearchCategory: MutableState<SearchContentScreen.Category>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading the State value here subscribes this content to it, so a change in the enabled
        // flag triggers recomposition.
        val enabled = isSubmitEnabled.value
        val modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .height(56.dp)
        // Red with white text while enabled; when disabled, the button switches to the gray
        // container and light-gray text pair.
        val colors = ButtonDefaults.buttonColors(
            containerColor = ElneViaRed,
            contentColor = ElneViaWhite,
            disabledContainerColor = ElneViaGray,
            disabledContentColor = ElneViaLightGray
        )
        val shape = RoundedCornerShape(12.dp)
        // Keyed on screen and keyboardController only: the action is rebuilt if either changes,
        // while it keeps the state holders passed on the composition that built it.
        val onClick = remember(screen, keyboardController) {
            SearchSubmitAction(
                screen = screen,
                selectedSearchOptions = selectedSearchOptions,
                selectedGenres = selectedGenres,
                keyboardController = keyboardController,
                searchQuery = searchQuery,
                selectedSearchCategory = selectedSearchCategory
            )
        }

        Button(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            shape = shape,
            colors = colors
        ) {
            // The label comes from string resources, so it follows the device locale.
            Text(
                text = stringResource(id = R.string.search_buscar),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
