/*
 * Draws the body of a two-button dialog: a rounded black panel holding a centred title, an
 * optional message and a row of two red-outlined buttons. The caller supplies every text and both
 * callbacks, and the composable keeps no state of its own. The dismiss button calls only
 * onDismiss, while the confirm button calls onConfirm and then onDismiss, so onDismiss runs after
 * every confirm as well.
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

@Composable
fun AlertDialogBoxContent(
    title : String,
    message: String? =null,
    onDismiss :()->Unit,
    onConfirm :()->Unit,
    dismissButtonText :String,
    confirmButtonText : String
){

    // Background comes before padding in the chain, so the 16 dp inset lies inside the black
    // rounded shape rather than around it.
    Box(
        modifier = Modifier
            .background(ElneViaBlack, RoundedCornerShape(12.dp))
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            //  TITLE
            Text(
                text = title,
                color = ElneViaWhite,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )

            // A null message skips both the text and its leading spacer, so the gap between title
            // and buttons stays a single 16 dp instead of 32 dp.
            if (message != null){
                Spacer(modifier = Modifier.height(16.dp))

                // MESSAGE
                Text(
                    text = message,
                    color = ElneViaWhite,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )

            }

            // This spacer is drawn in every case and separates the buttons from the message, or
            // from the title when there is no message.
            Spacer(modifier = Modifier.height(16.dp))
            //  ACTION BUTTONS
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {

                // The dismiss button only reports the tap; it shares the confirm button's border
                // and colours, so the two differ by their text alone.
                OutlinedButton(
                    onClick = onDismiss,
                    border = BorderStroke(1.dp, ElneViaRed),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = ElneViaBlack)
                ) {
                    Text(text = dismissButtonText, color = ElneViaRed)
                }

                // onConfirm runs before onDismiss, so the confirmed action happens before whatever
                // dismissal the caller wires to onDismiss.
                OutlinedButton(
                    onClick = {
                        onConfirm()
                        onDismiss()
                    },
                    border = BorderStroke(1.dp, ElneViaRed),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = ElneViaBlack)
                ) {
                    Text(text = confirmButtonText, color = ElneViaRed)
                }
            }
        }
    }
}
