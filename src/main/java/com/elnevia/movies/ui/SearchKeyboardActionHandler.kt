package com.elnevia.movies.ui

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Pressing the IME search key only dismisses input and never submits. Submitting is left to the
 * Search button.
 */
internal class SearchKeyboardActionHandler(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(scope: KeyboardActionScope) {
            // Dismiss focus and the keyboard when the keyboard search button is pressed
            focusManager.clearFocus()
            // Focus is cleared even when no keyboard controller is available.
            keyboardController?.hide()
        }
}
