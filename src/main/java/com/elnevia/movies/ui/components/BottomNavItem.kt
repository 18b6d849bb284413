package com.elnevia.movies.ui.components

import androidx.compose.ui.graphics.Color

/**
 * One tab of the bottom navigation bar: label, icon drawable, the colours used when the tab is
 * selected or not, and what a tap does.
 */
data class BottomNavItem(
    val label: String,
    val iconRes: Int,
    val selectedColor: Color,
    val unselectedColor: Color,
    val onClick: () -> Unit
)
