/*
 * Shows a translucent dark card with a centred notice that filtering for series is not yet
 * available, plus a full-width outlined Close button. The card holds no state of its own: the
 * button calls onDismiss directly, so the caller owns closing whatever dialog hosts this card.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
 * FilterDialogCard - Filter dialog wrapper for compose
 */
@Composable
internal fun FilterDialogCard(onDismiss: () -> Unit) {
    // The card takes 90% of the incoming maximum width and then applies 16dp padding inside that;
    // the 0.8 alpha lets content behind it show through.
    Card(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .padding(16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = ElneViaBlack.copy(alpha = 0.8f))
    ) {
        // The content is centred horizontally with 20dp inner padding, so the message and button
        // line up.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Filter functionality for Series will be implemented soon",
                color = ElneViaWhite,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            // A 16dp gap separates the message from the button.
            Spacer(modifier = Modifier.height(16.dp))
            
            // The button has a fixed 48dp height and is filled black, with red text and a 2dp red
            // border.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = ElneViaBlack,
                    contentColor = ElneViaRed
                ),
                border = BorderStroke(2.dp, ElneViaRed),
                content = { Text(text = "Close") }
            )
        }
    }
}
