/*
 * Renders a NavigationBar with one item per BottomNavItem, in list order. Selection is by
 * position: each tab's index is compared with selectedIndex, so a value outside the list's range
 * leaves every tab unselected. A tap calls only that tab's onClick; the bar never changes
 * selectedIndex itself, so the caller must pass a new one.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.elnevia.movies.ui.theme.bottomNavStyle

/**
 * Bottom navigation bar with rounded top corners. Each tab is drawn in its own selected or
 * unselected colour; selectedColor / unselectedColor, when given, replace those for every tab.
 */
@Composable
fun EnhancedBottomNavBar(
    tabs: List<BottomNavItem>,
    selectedIndex: Int,
    backgroundColor: Color,
    selectedColor: Color? = null,
    unselectedColor: Color? = null,
    cornerRadius: Dp
) {
    // Only the two top corners are rounded; the bottom edge stays square.
    NavigationBar(
        modifier = Modifier.clip(RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)),
        containerColor = backgroundColor
    ) {
        tabs.forEachIndexed { index, tab ->
            val selected = index == selectedIndex
            // A bar-wide colour wins over the tab's own; with selectedColor null and
            // unselectedColor gray, the selected tab uses its own selectedColor and every other
            // tab is gray.
            val color = if (selected) selectedColor ?: tab.selectedColor else unselectedColor ?: tab.unselectedColor
            // The indicator is transparent, so selection shows only through the tint chosen above
            // on the icon and label.
            NavigationBarItem(
                selected = selected,
                onClick = tab.onClick,
                icon = { Icon(painterResource(tab.iconRes), contentDescription = tab.label, tint = color) },
                label = { Text(text = tab.label, style = bottomNavStyle, color = color) },
                colors = NavigationBarItemDefaults.colors(indicatorColor = Color.Transparent)
            )
        }
    }
}
