/*
 * Draws a centered placeholder screen: a large faded icon, a bold title, a subtitle and,
 * optionally, a filled button, stacked in a padded column inside a box that fills the available
 * space. The caller's modifier is applied only to the outer box, so the inner padding, spacing and
 * icon size stay fixed. The button appears only when both a label and a click handler are given.
 * If either one is null, the screen shows the icon and text alone.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.theme.TextSecondary

/**
 * Icon and title are required. Modifier comes last, so callers usually pass the arguments by name.
 */
@Composable
fun EnhancedEmptyState(
    icon: ImageVector = Icons.Filled.Info,
    title: String,
    subtitle: String,
    actionText: String? = null,
    onActionClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Centering only works because the box fills its space. The caller's modifier comes before
    // fillMaxSize in the chain, so any fixed size the caller sets still bounds the box.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // spacedBy inserts 16dp between the children. With the button's own 8dp top padding, the
        // gap above the button is 24dp. The icon has no content description because the title
        // carries the meaning.
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(80.dp),
                tint = TextSecondary.copy(alpha = 0.6f)
            )
            
            // Title
            Text(
                text = title,
                color = TextPrimary,
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.Bold
                ),
                textAlign = TextAlign.Center
            )
            
            // Subtitle
            Text(
                text = subtitle,
                color = TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                lineHeight = MaterialTheme.typography.bodyMedium.lineHeight
            )
            
            // Optional Action Button
            if (actionText != null && onActionClick != null) {
                // Both values were null-checked just above, so onActionClick can be passed
                // directly. Kotlin smart-casts it to a non-null function.
                Button(
                    onClick = onActionClick,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ElneViaRed,
                        contentColor = Color.White
                    ),
                    modifier = Modifier.padding(top = 8.dp)
                ) {
                    // No color is set here, so the label takes the button's white content color.
                    Text(
                        text = actionText,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }
            }
        }
    }
}
