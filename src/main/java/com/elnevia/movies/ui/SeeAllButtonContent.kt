/*
 * Draws the label and arrow of a See All button inside a Row. The section item supplies only the
 * icon's accessibility text.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnevia.movies.managers.DashboardManager
import com.elnevia.movies.ui.theme.ElneViaWhite
internal class SeeAllButtonContent(
    private val item: DashboardManager.DashboardMovieContent
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        with(scope) {
            Text(
                text = "See All",
                style = MaterialTheme.typography.labelMedium,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.width(4.dp))
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "See All ${item.categoryTitle}",
                modifier = Modifier.size(16.dp),
                tint = ElneViaWhite.copy(alpha = 0.8f)
            )
        }
    }
}
