/*
 * Lays out the genre picker's body as a vertical column: a header row with a title and close icon,
 * a scrollable genre list, and a full-width button at the bottom. The genre list, the current
 * selection and the toggle callback pass straight through to GenreListContent, which builds the
 * items. This column keeps no selection state of its own. Both the close icon and the bottom
 * button call the same onDismiss.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
/**
 * Column body hosting the header controls, scrollable [GenreListContent], and dismiss button.
 */
@Composable
internal fun GenreDialogColumn(
    onDismiss: () -> Unit,
    allGenres: List<String>,
    selectedGenres: List<String>,
    onGenreToggle: (String) -> Unit
) {
    Column(Modifier
        .fillMaxWidth()
        .padding(20.dp), Arrangement.Top, Alignment.Start) {
        // SpaceBetween puts the title at the start and the close icon at the far end.
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text("Select Genres", color = ElneViaWhite, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            IconButton(onDismiss) {
                Icon(Icons.Default.Close, "Close", Modifier.size(24.dp), ElneViaWhite)
            }
        }
        Spacer(Modifier.height(16.dp))
        // When the parent bounds the height, weight(1F) gives the list only the space left after
        // the header, spacers and button. The button then stays on screen and the list scrolls.
        LazyColumn(Modifier.weight(1F), content = GenreListContent(allGenres, selectedGenres, onGenreToggle))
        Spacer(Modifier.height(16.dp))
        // This button calls the same onDismiss as the close icon, at a fixed 48dp height.
        Button(onDismiss, Modifier
            .fillMaxWidth()
            .height(48.dp), shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(ElneViaRed, ElneViaWhite), content = ComposableSingletonsSearchContentScreen.lambda11)
    }
}
