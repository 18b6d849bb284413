package com.elnevia.movies.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elnevia.movies.ui.theme.Poppins
/**
 * Title slot of the logout dialog, drawn in the Poppins font.
 */
class LogoutDialogTitle(private val title: String) {
    @Composable
    operator fun invoke() {
        Text(text = title, fontFamily = Poppins)
    }
}
