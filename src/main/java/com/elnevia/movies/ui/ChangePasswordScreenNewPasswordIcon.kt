/*
 * Draws the white visibility icon for the new-password field, picking its drawable from a shared
 * shown/hidden flag.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.elnevia.movies.R

@Composable
private fun ChangePasswordScreenNewPasswordIcon(
    passwordShown: MutableState<Boolean>
) {
    // While the flag is false (password hidden), it uses password_visibility; once the flag is
    // true, it switches to password_visibility_off.
    Icon(
        painter = painterResource(
            id = if (
                !passwordShown.value
            ) R.drawable.password_visibility
            else R.drawable.password_visibility_off
        ),
        contentDescription = null,
        tint = Color.White
    )
}
