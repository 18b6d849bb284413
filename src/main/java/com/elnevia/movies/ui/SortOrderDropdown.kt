/*
 * Draws the sort-order selector as a read-only text field that shows the current order and anchors
 * a dropdown whose items come from SortOrderMenuContent. The open state lives in the
 * sortOrderExpanded MutableState that the caller passes in, so reading it here recomposes both the
 * field and the menu when it changes.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder

internal class SortOrderDropdown(
    private val selectedSortOrder: SortOrder,
    private val sortOrderExpanded: MutableState<Boolean>,
    private val sortOrders: List<SortOrder>,
    private val onSortOrderSelected: (SortOrder) -> Unit
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {

    @Composable
    override fun invoke(scope: ExposedDropdownMenuBoxScope) = with(scope) {
        // onValueChange is empty and readOnly is set, so the label changes only when a new
        // selectedSortOrder is passed in. menuAnchor ties the menu's position and its open toggle
        // to this field.
        TextField(
            value = selectedSortOrder.label,
            onValueChange = {},
            modifier = Modifier.menuAnchor(),
            readOnly = true,
            textStyle = MaterialTheme.typography.bodySmall,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = sortOrderExpanded.value) },
            singleLine = true,
            shape = RoundedCornerShape(8.dp),
            colors = ExposedDropdownMenuDefaults.textFieldColors()
        )

        // Visibility follows the shared expanded state. Item clicks set it back to false through
        // SortOrderItemClick, and dismissal does the same.
        ExposedDropdownMenu(
            expanded = sortOrderExpanded.value,
            onDismissRequest = { sortOrderExpanded.value = false },
            content = { SortOrderMenuContent(sortOrders, onSortOrderSelected, sortOrderExpanded)(this) }
        )
    }
}
