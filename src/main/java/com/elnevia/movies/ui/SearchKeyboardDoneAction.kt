/*
 * Keyboard done handler that clears focus from the field and then hides the software keyboard; the
 * action scope is ignored.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

private class SearchKeyboardDoneAction(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        focusManager.clearFocus()
        // With a null controller, only focus is cleared.
        keyboardController?.hide()
    }
}
