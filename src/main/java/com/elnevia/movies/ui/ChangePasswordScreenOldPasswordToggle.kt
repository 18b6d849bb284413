/*
 * A click callback that flips the shared flag controlling whether the old password is shown.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

private class ChangePasswordScreenOldPasswordToggle(
    private val passwordShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Writing the MutableState makes Compose recompose readers of the flag, such as the icon.
        passwordShown.value = !passwordShown.value
    }
}
