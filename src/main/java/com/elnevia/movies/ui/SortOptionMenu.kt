/*
 * Draws a read-only text field that shows the selected option's label, with a menu of the sort
 * options anchored below it. The caller owns both the selection and the expanded flag. This code
 * only reads sortOptionExpanded and sets it to false when the menu is dismissed or an option is
 * picked. Nothing here sets it to true, so opening the menu is left to the enclosing box.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.GenreMoviesScreen.SortOption

/**
 * Sort option field and menu of GenreMoviesScreen's filter bar, built like SortOrderDropdown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.sortOptionMenu(
    selectedSortOption: SortOption,
    sortOptionExpanded: MutableState<Boolean>,
    sortOptions: List<SortOption>,
    onSortOptionSelected: (SortOption) -> Unit
) {
    // With an empty onValueChange and readOnly set, the text changes only when the caller passes a
    // new selectedSortOption; menuAnchor ties the menu's position to this field.
    TextField(
        value = selectedSortOption.label,
        onValueChange = {},
        modifier = Modifier.menuAnchor(),
        readOnly = true,
        textStyle = MaterialTheme.typography.bodySmall,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = sortOptionExpanded.value) },
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = ExposedDropdownMenuDefaults.textFieldColors()
    )
    // A dismissal, such as a tap outside, closes the menu and leaves the selection unchanged.
    ExposedDropdownMenu(
        expanded = sortOptionExpanded.value,
        onDismissRequest = { sortOptionExpanded.value = false }
    ) {
        // Options appear in list order, and an empty list gives an empty menu; a pick reports the
        // option before closing, and picking the current option again is still reported.
        sortOptions.forEach { option ->
            DropdownMenuItem(
                text = { Text(option.label) },
                onClick = {
                    onSortOptionSelected(option)
                    sortOptionExpanded.value = false
                }
            )
        }
    }
}
