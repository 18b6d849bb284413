package com.elnevia.movies.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ElneViaBlack
/**
 * Composed card that hosts the genre dialog content with sizing constraints.
 */
@Composable
internal fun GenreSelectionCard(
    onDismiss: () -> Unit,
    allGenres: List<String>,
    selectedGenres: List<String>,
    onGenreToggle: (String) -> Unit
) = Card(Modifier
    .fillMaxWidth()
    .heightIn(max = 500.dp), RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(ElneViaBlack), content = { GenreDialogColumn(onDismiss, allGenres, selectedGenres, onGenreToggle) })
