/*
 * Draws a trailing "See All" label inside a row. It shows small medium-weight text, a 4dp gap, and
 * then a 16dp arrow tinted ElneViaWhite at 80% alpha. The section is captured only so the icon's
 * content description can name the category.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnevia.movies.managers.DashboardManager
import com.elnevia.movies.ui.theme.ElneViaWhite
internal class SeeAllLabelLambda(
    private val item: DashboardManager.DashboardSeriesContent
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            text = "See All",
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(modifier = Modifier.width(4.dp))
        // The auto-mirrored arrow flips to point left in right-to-left layouts. A description such
        // as "See All Drama" tells screen readers which section the label opens.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = "See All ${item.categoryTitle}",
            modifier = Modifier.size(16.dp),
            tint = ElneViaWhite.copy(alpha = 0.8f)
        )
    }
}
