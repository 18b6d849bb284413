package com.elnevia.movies.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elnevia.movies.ui.theme.Poppins
/**
 * Message slot of the logout dialog, drawn in the Poppins font.
 */
class LogoutDialogMessage(private val msg: String) {
    @Composable
    operator fun invoke() {
        Text(text = msg, fontFamily = Poppins)
    }
}
