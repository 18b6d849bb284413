/*
 * Builds the dropdown's item list with one DropdownMenuItem per entry in sortOrders, in list
 * order, each labelled with that order's label.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder

internal class SortOrderMenuContent(
    private val sortOrders: List<SortOrder>,
    private val onSortOrderSelected: (SortOrder) -> Unit,
    private val sortOrderExpanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // Each item gets its own SortOrderItemClick that captures its order. An empty list yields
        // a menu with no items, and a duplicate entry appears twice.
        sortOrders.forEach { order ->
            DropdownMenuItem(
                text = { Text(order.label) },
                onClick = SortOrderItemClick(onSortOrderSelected, order, sortOrderExpanded)
            )
        }
    }
}
