/*
 * Shared Compose building blocks for list screens: a sort and filter bar, a row that summarises
 * the active filter, and loading, error and empty placeholders. FilterBar owns only whether its
 * dropdown is open. The applied sort option, sort order, filter state and loading flag come from
 * the caller, and every change goes back out through callbacks. So a selection shows on screen
 * only after the caller recomposes the bar with the new values. ActiveFiltersRow is generic over
 * the filter type and reads the filter only through the two lambdas it is given.
 */
package com.elnevia.movies.ui.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnevia.movies.entities.FilterItem
import com.elnevia.movies.entities.SortOption
import com.elnevia.movies.ui.GenreMoviesScreen.SortOrder
import com.elnevia.movies.ui.theme.PopupButtonTextColor
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.Secondary
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.TextPrimary
/**
 * Reusable filter bar composable with sorting options
 */
@Composable
fun FilterBar(
    sortOptions: List<SortOption>,
    sortOrders: List<SortOrder>,
    appliedSortOption: SortOption,
    appliedSortOrder: SortOrder,
    onSortOptionSelected: (SortOption) -> Unit,
    onSortOrderSelected: (SortOrder) -> Unit,
    isLoading: Boolean = false,
    onFilterClick: (() -> Unit)? = null,
    isFilterActive: Boolean = false
) {
    // The only state FilterBar keeps for itself, remembered across recompositions. The sort button
    // toggles it, and both dismissing the menu and picking an item set it back to false.
    var sortOptionExpanded by remember { mutableStateOf(false) }
    // Read once during composition so the click lambdas below can trigger haptics without reading
    // the composition local again.
    val hapticFeedback = LocalHapticFeedback.current
    // animateContentSize animates the card's size whenever its content changes size. The container
    // is Primary at 80% alpha.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .animateContentSize(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = Primary.copy(alpha = 0.8f)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // Only the sort box has weight 1f, so it takes the width left over. The 44dp squares and
        // the spinner keep their fixed sizes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Sort option dropdown
            Box(modifier = Modifier.weight(1f)) {
                // While the menu is open, the button gets a faint gray fill and a Secondary
                // border. When closed, it is transparent with a gray border.
                OutlinedButton(
                    onClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        sortOptionExpanded = !sortOptionExpanded
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = if (sortOptionExpanded)
                            ElneViaGray.copy(alpha = 0.1f)
                        else
                            Color.Transparent,
                        contentColor = TextPrimary
                    ),
                    border = BorderStroke(
                        1.dp,
                        (if (sortOptionExpanded) Secondary
                        else ElneViaGray).copy(alpha = 0.7f)
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp)
                ) {
                    // SpaceBetween places the label at the start and the arrow at the end of the
                    // full-width button.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Shows the applied option passed in by the caller, not the last item
                        // tapped. It changes only when appliedSortOption changes.
                        Text(
                            text = appliedSortOption.displayName,
                            style = MaterialTheme.typography.bodyMedium,
                            color = TextPrimary
                        )
                        // The arrow points up while the menu is open and down while it is closed.
                        Icon(
                            imageVector = if (sortOptionExpanded) Icons.Default.KeyboardArrowUp
                            else Icons.Default.KeyboardArrowDown,
                            contentDescription = "Sort Options",
                            tint = TextPrimary
                        )
                    }
                }
                // The menu is anchored to the enclosing Box, so it opens under the sort button.
                // onDismissRequest closes it when the user taps outside or presses back.
                DropdownMenu(
                    expanded = sortOptionExpanded,
                    onDismissRequest = { sortOptionExpanded = false },
                    modifier = Modifier
                        .background(
                            color = ElneViaBlack.copy(alpha = 0.95f),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .border(
                            width = 1.dp,
                            color = ElneViaGray.copy(alpha = 0.3f),
                            shape = RoundedCornerShape(8.dp)
                        )
                ) {
                    // Adds one item per option, in list order. The option equal to
                    // appliedSortOption is tinted Secondary. Tapping an item reports it and always
                    // closes the menu, even if the caller ignores the selection.
                    sortOptions.forEach { option ->
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = option.displayName,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = if (option == appliedSortOption) Secondary else TextPrimary
                                )
                            },
                            onClick = {
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                onSortOptionSelected(option)
                                sortOptionExpanded = false
                            },
                        )
                    }
                }
            }
            // Tapping cycles to the next entry in sortOrders and wraps around. For example, with
            // [ASC, DESC] and DESC applied, the index goes from 1 to (1+1)%2 = 0, so ASC is
            // reported. If the applied order is not in the list, indexOf gives -1 and the first
            // entry is chosen. sortOrders must not be empty, because the modulo divides by its
            // size.
            Surface(
                modifier = Modifier
                    .size(44.dp)
                    .clickable(onClick = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        // Toggle sort order
                        val nextIndex = (sortOrders.indexOf(appliedSortOrder) + 1) % sortOrders.size
                        onSortOrderSelected(sortOrders[nextIndex])
                    }),
                shape = RoundedCornerShape(10.dp),
                color = ElneViaGray.copy(alpha = 0.1f),
                border = BorderStroke(1.dp, ElneViaGray.copy(alpha = 0.7f))
            ) {
                // Centres the single letter inside the 44dp square.
                Box(contentAlignment = Alignment.Center) {
                    // Shows only the first character of the applied order's label. first()
                    // requires that label to be non-empty.
                    Text(
                        text = appliedSortOrder.label.first().toString(),
                        color = TextPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Filter button with badge
            onFilterClick?.let {
                // This whole block is composed only when onFilterClick is not null, and `it` is
                // that callback. The Box lets the badge sit on top of the square's top-end corner.
                Box {
                    // Tints the fill, border and icon with Secondary while a filter is active.
                    // Otherwise it uses the same gray styling as the sort order square.
                    Surface(
                        modifier = Modifier
                            .size(44.dp)
                            .clickable(onClick = {
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                it()
                            }),
                        shape = RoundedCornerShape(10.dp),
                        color = if (isFilterActive)
                            Secondary.copy(alpha = 0.15f)
                        else
                            ElneViaGray.copy(alpha = 0.1f),
                        border = BorderStroke(
                            1.dp,
                            if (isFilterActive) Secondary else ElneViaGray.copy(alpha = 0.7f)
                        ),
                    ) {
                        // Centres the 24dp filter icon inside the 44dp square.
                        Box(contentAlignment = Alignment.Center) {
                            Icon(
                                imageVector = Icons.Default.FilterAlt,
                                contentDescription = "Filter",
                                tint = if (isFilterActive) Secondary else TextPrimary,
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }

                    // The badge has empty content, so it shows as a small dot marking an active
                    // filter, with no count.
                    if (isFilterActive) {
                        Badge(
                            modifier = Modifier.align(Alignment.TopEnd),
                            containerColor = Secondary,
                            contentColor = ElneViaWhite
                        ) { }
                    }
                }
            }

            // Optional loading indicator
            if (isLoading) {
                // Added after the buttons at the end of the row, only while isLoading is true.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Secondary,
                    strokeWidth = 2.dp
                )
            }
        }
    }
}

/**
 * Renders nothing when activeFilter is null or when getFilterItems returns an empty set. Otherwise
 * it shows the filter's name, its items and a clear button on one line.
 */
@Composable
fun <T> ActiveFiltersRow(
    activeFilter: T?,
    onClearFilter: () -> Unit,
    getFilterDisplayName: (T) -> String,
    getFilterItems: (T) -> Set<FilterItem>
) {
    if (activeFilter != null) {
        // Computed once per composition and used for both the emptiness check and the joined text.
        val items = getFilterItems(activeFilter)
        if (items.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Bold label followed by a colon and a space, for example "Genre: " when
                // getFilterDisplayName returns "Genre".
                Text(
                    text = "${getFilterDisplayName(activeFilter)}: ",
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
                // joinToString uses its default ", " separator, so items named Action and Drama
                // become "Action, Drama". The text is limited to one line and ends in an ellipsis.
                // weight(1f) lets it shrink so the clear button always keeps its room.
                Text(
                    text = items.joinToString { it.name },
                    color = ElneViaLightGray,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // Passes onClearFilter straight through. Clearing the filter is up to the caller,
                // and the row disappears once activeFilter becomes null or has no items.
                IconButton(onClick = onClearFilter) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Clear filter",
                        tint = TextPrimary
                    )
                }
            }
        }
    }
}

/**
 * Loading item
 */
@Composable
fun LoadingItem() {
    // A full-width padded box, suited to a list footer while the next page loads.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        // Centred and drawn in white rather than a theme colour.
        CircularProgressIndicator(
            modifier = Modifier.align(Alignment.Center),
            color = Color.White
        )
    }
}

/**
 * Error item with a retry button
 */
@Composable
fun ErrorItem(onRetry: () -> Unit) {
    // Shows a fixed message with no error details, plus a Retry button centred below it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "An error occurred.",
            color = Color.White
        )
        // Separates the message from the button by 8dp.
        Spacer(modifier = Modifier.height(8.dp))
        // The button only calls onRetry. Any reloading happens in the caller.
        Button(onClick = onRetry) {
            Text(text = "Retry")
        }
    }
}

/**
 * Empty state message
 */
@Composable
fun EmptyStateMessage(message: String = "No content found in this subcategory.") {
    // Centres the message inside 32dp padding. Callers that omit the message get the subcategory
    // wording from the default argument.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        // Uses the popup button text colour instead of TextPrimary to keep the empty message
        // muted.
        Text(
            text = message,
            color = PopupButtonTextColor,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
