/*
 * Draws one segmented button per label and writes the tapped index into a shared MutableState,
 * which both marks the selected button and lets the caller switch content. Each button's shape
 * comes from its position and the list size, so the first and last buttons get the outer ends of
 * the row. The selected button is red with white text, and the others are transparent with light
 * gray text and a translucent gray border.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.width
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
/**
 * As an extension on SingleChoiceSegmentedButtonRowScope, this can only be called inside a
 * SingleChoiceSegmentedButtonRow block. Reading selectedIndex.value here means a click that
 * changes it recomposes every button.
 */
@Composable
fun SingleChoiceSegmentedButtonRowScope.SegmentedButtonRowContent(segments: List<String>, buttonWidth: Dp, selectedIndex: MutableState<Int>) {
    // An empty list draws nothing. An index outside 0 until size leaves every button unselected.
    // The 1.dp border repeats the active and inactive border colors for each index.
    segments.forEachIndexed { index, label ->
        SegmentedButton(
            shape = SegmentedButtonDefaults.itemShape(index = index, count = segments.size),
            selected = index == selectedIndex.value,
            onClick = {
                selectedIndex.value = index
            },
            modifier = Modifier.width(buttonWidth),
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = ElneViaRed,
                activeContentColor = ElneViaWhite,
                activeBorderColor = ElneViaRed,
                inactiveContainerColor = Color.Transparent,
                inactiveContentColor = ElneViaLightGray,
                inactiveBorderColor = ElneViaGray.copy(alpha = 0.6f)
            ),
            border = BorderStroke(1.dp, if (index == selectedIndex.value) ElneViaRed else ElneViaGray.copy(alpha = 0.6f)),
            label = {
                Text(label)
            }
        )
    }
}
