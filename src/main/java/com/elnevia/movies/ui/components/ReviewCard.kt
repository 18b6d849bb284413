/*
 * Renders a Review as a card of up to four text lines, each optional. Every field passes through
 * takeIf isNotBlank, so null, empty and whitespace-only values are all skipped. A review with no
 * usable field gives an empty padded card.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elnevia.movies.entities.Review
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

/**
 * One IMDb review in the reviews list: title, rating, author and date, then the text. Absent
 * fields are left out.
 */
@Composable
fun ReviewCard(review: Review) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = ElneViaGray.copy(alpha = 0.2f))
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The title is bold and white, setting it apart from the gray byline and body below.
            review.title?.takeIf { it.isNotBlank() }?.let {
                Text(text = it, color = ElneViaWhite, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            }
            // The rating is not parsed; it is shown as text after a star, so "7/10" appears as "★
            // 7/10".
            review.rating?.takeIf { it.isNotBlank() }?.let {
                Text(text = "★ $it", color = ElneViaRed, style = MaterialTheme.typography.labelMedium)
            }
            // Author and date share one line, and listOfNotNull drops whichever is missing.
            val byline = listOfNotNull(review.author?.takeIf { it.isNotBlank() }, review.date?.takeIf { it.isNotBlank() })
            if (byline.isNotEmpty()) {
                // With both present this gives "A · D"; with only one, that value appears alone
                // with no separator.
                Text(text = byline.joinToString(" · "), color = ElneViaLightGray, style = MaterialTheme.typography.labelSmall)
            }
            // The body has no maxLines, so a long review is shown in full and makes the card
            // taller.
            review.content?.takeIf { it.isNotBlank() }?.let {
                Text(text = it, color = ElneViaLightGray, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
