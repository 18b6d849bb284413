/*
 * Draws the body of a confirmation dialog: a rounded black panel with a centered title, an
 * optional message, and a row of two red-outlined buttons. The class is a composable function
 * value built from its constructor arguments, so a hosting dialog can take an instance as its
 * content lambda. Neither button hides anything by itself; each only calls back to the caller. The
 * confirm button calls onConfirm and then onDismiss, so every confirm click also triggers the
 * caller's dismiss handling.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
/**
 * Only message may be null; the title and both button labels are always shown. onDismiss serves
 * both as the dismiss button's action and as the last step of a confirm click.
 */
internal class AlertDialogBoxContent(
    private val title: String,
    private val message: String?,
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
    private val dismissButtonText: String,
    private val confirmButtonText: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The background is applied before the padding, so the 16dp inset lies inside the black
        // rounded shape rather than around it.
        Box(
            modifier =
                Modifier
                    .background(
                        ElneViaBlack,
                        RoundedCornerShape(12.dp),
                    )
                    .padding(16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = title,
                    color = ElneViaWhite,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )

                // When message is null, both this spacer and the text are skipped. That leaves a
                // single 16dp gap between the title and the buttons instead of two.
                message?.let {
                    Spacer(
                        modifier = Modifier.height(16.dp),
                    )

                    Text(
                        text = it,
                        color = ElneViaWhite,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                Spacer(
                    modifier = Modifier.height(16.dp),
                )

                // SpaceEvenly splits the leftover width into three equal gaps: before, between and
                // after the two buttons.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedButton(
                        onClick = {
                            onDismiss()
                        },
                        border =
                            BorderStroke(
                                1.dp,
                                ElneViaRed,
                            ),
                        colors =
                            ButtonDefaults.outlinedButtonColors(
                                containerColor = ElneViaBlack,
                            ),
                    ) {
                        Text(
                            text = dismissButtonText,
                            color = ElneViaRed,
                        )
                    }

                    // onConfirm runs first and onDismiss second, so the caller's dismiss handling
                    // always follows the confirmed action. Swapping the two calls would run the
                    // dismiss handling before the confirm action.
                    OutlinedButton(
                        onClick = {
                            onConfirm()
                            onDismiss()
                        },
                        border =
                            BorderStroke(
                                1.dp,
                                ElneViaRed,
                            ),
                        colors =
                            ButtonDefaults.outlinedButtonColors(
                                containerColor = ElneViaBlack,
                            ),
                    ) {
                        Text(
                            text = confirmButtonText,
                            color = ElneViaRed,
                        )
                    }
                }
            }
        }
    }
}
