/*
 * Renders one Material 3 segmented button per label inside a single-choice segmented row. The
 * selection lives in a MutableIntState that the caller owns. Clicking a button writes its index
 * into that state. Every button reads the same state, so recomposition moves the red active
 * styling to the clicked segment and greys the others. The caller must create the state and read
 * it to choose what to show. An index outside the segments list leaves no button selected.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

/**
 * More Info section segmented button row content
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SingleChoiceSegmentedButtonRowScope.MoreInfoSegmentButtons(
    segments: List<String>,
    buttonWidth: Dp,
    selectedIndex: MutableIntState
) {
    // itemShape gets each index and the total count, so the outer segments get rounded ends; with
    // three labels, index 0 rounds its start edge and index 2 its end edge. The border and label
    // colours use the same selected test, so they always agree with the selection.
    segments.forEachIndexed { index: Int, label: String ->
        SegmentedButton(
            shape = SegmentedButtonDefaults.itemShape(index = index, count = segments.size),
            onClick = {
                selectedIndex.intValue = index
            },
            selected = index == selectedIndex.intValue,
            modifier = Modifier.width(buttonWidth),
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = ElneViaRed,
                activeContentColor = ElneViaWhite,
                activeBorderColor = ElneViaRed,
                inactiveContainerColor = Color.Transparent,
                inactiveContentColor = ElneViaLightGray,
                inactiveBorderColor = ElneViaGray.copy(alpha = 0.6f)
            ),
            border = BorderStroke(1.dp, if (index == selectedIndex.intValue) ElneViaRed else ElneViaGray.copy(alpha = 0.6f)),
            label = {
                Text(
                    text = label,
                    color = if (index == selectedIndex.intValue) ElneViaWhite else ElneViaLightGray,
                    style = MaterialTheme.typography.titleSmall
                )
            }
        )
    }
}
