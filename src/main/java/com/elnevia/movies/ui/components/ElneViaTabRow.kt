package com.elnevia.movies.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.Primary

/**
 * The app's tab row: one tab per title on the primary colour, a white indicator under the
 * selected one; a tap hands the tab's index to onTabSelected.
 */
@Composable
fun ElneViaTabRow(
    selectedTabIndex: Int,
    tabs: List<String>,
    onTabSelected: (Int) -> Unit
) {
    TabRow(
        selectedTabIndex = selectedTabIndex,
        containerColor = Primary,
        contentColor = ElneViaWhite,
        indicator = { tabPositions ->
            TabRowDefaults.SecondaryIndicator(
                modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex]),
                color = ElneViaWhite
            )
        }
    ) {
        tabs.forEachIndexed { index, tab ->
            Tab(selected = index == selectedTabIndex, onClick = { onTabSelected(index) }) {
                Text(text = tab, modifier = Modifier.padding(top = 8.dp, bottom = 8.dp))
            }
        }
    }
}
