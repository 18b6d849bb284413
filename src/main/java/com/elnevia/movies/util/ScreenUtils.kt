/*
 * Shared Compose building blocks for list screens: a scaffold whose top bar collapses as the
 * content scrolls, a three-column lazy grid, a centered empty-state message, and a card with a
 * small delete button that asks for confirmation. CommonScaffold hands one scroll behavior both to
 * its own nestedScroll modifier and to CommonTopAppBar, so the bar moves only when the content
 * inside scrolls. CommonCard keeps its dialog visibility to itself and leaves the actual removal
 * to the caller's callback, which runs only after the user answers "Yes".
 */
package com.elnevia.movies.util

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.PopupBackgroundColor
import com.elnevia.movies.ui.theme.PopupButtonColor
import com.elnevia.movies.ui.theme.PopupButtonTextColor
import com.elnevia.movies.ui.theme.PopupTextColor
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.TextPrimary
@Composable
fun CommonScaffold(
    title: String,
    content: @Composable (PaddingValues) -> Unit
){
    val topAppBarState = rememberTopAppBarState()
    // With enterAlways, the bar slides away as the content scrolls up and comes back as soon as
    // scrolling reverses. Its offset lives in the remembered topAppBarState, so it is kept across
    // recompositions.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(topAppBarState)
    // The nestedScroll connection is what passes the content's scroll deltas to the bar. Without
    // it, the bar stays fixed. The content lambda gets innerPadding, which includes the bar's
    // height, and it must apply that padding or its first row sits under the bar.
    Scaffold(
        modifier = Modifier
            .background(Primary)
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            CommonTopAppBar(title, scrollBehavior)
        },
        containerColor = Primary,
    ) { innerPadding ->
        content(innerPadding)
    }
}

@Composable
fun CommonTopAppBar(
    title: String,
    scrollBehavior: TopAppBarScrollBehavior
) {
    // containerColor and scrolledContainerColor are both Primary, so the bar keeps one color while
    // content scrolls beneath it. Long titles are cut to a single line with an ellipsis.
    TopAppBar(
        title = { Text(
            text = title,
            color = TextPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge
        ) },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Primary,
            scrolledContainerColor = Primary,
            titleContentColor = TextPrimary,
        ),
        scrollBehavior = scrollBehavior,
    )
}

/**
 * The grid works with any item type, because drawing each item is left to renderItem. The state
 * parameter defaults to a remembered one, and a caller can pass its own to read or keep the scroll
 * position.
 */
@Composable
fun <T> CommonLazyVerticalGrid(
    items: List<T>,
    state: LazyGridState = rememberLazyGridState(),
    contentPadding: PaddingValues = PaddingValues(4.dp),
    renderItem: @Composable (T) -> Unit
){
    // GridCells.Fixed(3) always gives three equal columns whatever the width. For example, 7 items
    // give rows of 3, 3 and 1. An empty list draws nothing.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        state = state,
        contentPadding = contentPadding,
    ) {
        // Items are looked up by index and have no key, so each slot is identified by its position
        // in the list.
        items(items.size) { index ->
            renderItem(items[index])
        }
    }
}

@Composable
fun CommonEmptyState(
    message: String
) {
    // The column fills all of its space, and its alignment and arrangement center the message both
    // horizontally and vertically.
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(text = message, color = TextPrimary)
    }
}

@Composable
fun <T> CommonCard(
    item: T,
    onCardClick: (T) -> Unit,
    onRemoveClick: (T) -> Unit,
    content: @Composable (T) -> Unit
) {
    // Each card has its own flag for whether the dialog shows. The flag is remembered, so it lasts
    // across recompositions.
    var showDeleteConfirmation by remember { mutableStateOf(false) }
    var width by remember { mutableIntStateOf(0) }
    // Tapping the card body passes the item to onCardClick. The card's height is capped at 180dp.
    Card(
        onClick = { onCardClick(item) },
        modifier = Modifier
            .padding(4.dp)
            .onGloballyPositioned { coordinates -> width = coordinates.size.width }
            .heightIn(max = 180.dp),
        colors = CardDefaults.cardColors(
            containerColor = Primary
        )
    ) {
        // The delete button is declared after content, so the Box draws it on top, in the top-end
        // corner.
        Box(modifier = Modifier.fillMaxSize()) {
            content(item)
            //Delete Button
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
                    .padding(2.dp)
                    .clip(CircleShape)
                    .background(ElneViaRed.copy(alpha = 0.7f))
                    .clickable { showDeleteConfirmation = true }
            ) {
                // The button is 24dp, minus 2dp padding on each side before the clip, which leaves
                // a 20dp red circle. The 16dp icon is centered inside it.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Delete",
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center),
                    tint = Color.White,
                )
            }
            // The dialog is composed only while the flag is true. Setting the flag back to false
            // removes it.
            if (showDeleteConfirmation) {
                // Only "Yes" calls onRemoveClick, and the dialog closes after that call. "No",
                // tapping outside the dialog and the back action all just close it without
                // removing anything.
                AlertDialog(
                    onDismissRequest = { showDeleteConfirmation = false },
                    confirmButton = {
                        Button(
                            onClick = {
                                onRemoveClick(item)
                                showDeleteConfirmation = false
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = PopupButtonColor,
                                contentColor = PopupButtonTextColor
                            ),
                        ) {
                            Text("Yes")
                        }
                    },
                    dismissButton = {
                        Button(
                            onClick = { showDeleteConfirmation = false },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = PopupButtonColor,
                                contentColor = PopupButtonTextColor
                            ),
                        ) {
                            Text("No")
                        }
                    },
                    title = {
                        Text("Remove Movie")
                    },
                    text = {
                        Text("Are you sure you want to delete this MovieCard?")
                    },
                    containerColor = PopupBackgroundColor,
                    textContentColor = PopupTextColor
                )
            }
        }
    }
}
