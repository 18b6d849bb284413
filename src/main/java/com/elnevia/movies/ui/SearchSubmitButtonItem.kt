/*
 * Renders the list's full-width Search button. Its enabled flag is read from isSubmitEnabled on
 * each recomposition. A click runs a SearchSubmitAction built from the screen, the selected option
 * and genre lists, the keyboard controller and the query state. No category is passed, so every
 * click on this button takes the action's submitSeriesSearch path.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

internal class SearchSubmitButtonItem(
    private val screen: SearchContentScreen,
    private val keyboardController: SoftwareKeyboardController?,
    private val isSubmitEnabled: State<Boolean>,
    private val selectedSearchOptions: SnapshotStateList<String>,
    private val selectedGenres: SnapshotStateList<String>,
    private val searchQuery: MutableState<TextFieldValue>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
            // The action is rebuilt only when the screen or the keyboard controller changes. The
            // lists and query are state holders that it reads when clicked, so it uses their
            // current contents without being rebuilt.
            val onSubmit = remember(screen, keyboardController) {
                SearchSubmitAction(
                    screen,
                    selectedSearchOptions,
                    selectedGenres,
                    keyboardController,
                    searchQuery
                )
            }
            // When disabled, the button ignores clicks and switches to the gray container and
            // light-gray content colors.
            Button(
                onClick = onSubmit,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .height(56.dp),
                enabled = isSubmitEnabled.value,
                shape = RoundedCornerShape(12.dp),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = ElneViaRed,
                        contentColor = ElneViaWhite,
                        disabledContainerColor = ElneViaGray,
                        disabledContentColor = ElneViaLightGray
                    )
            ) {
                // The text size follows the theme's labelLarge size, and the W600 weight is set
                // separately.
                Text(
                    text = "Search",
                    fontSize = MaterialTheme.typography.labelLarge.fontSize,
                    fontWeight = FontWeight.W600
                )
            }
    }
}
