/*
 * Overload of ActivityBaseTopAppBar for the navigation slot: shows an icon button that calls
 * onNavigationClick when tapped.
 */
package com.elnevia.movies.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
internal fun ActivityBaseTopAppBar(navigationIcon: ImageVector?, onNavigationClick: () -> Unit) {
    // A null icon emits nothing, not an empty clickable button.
    if (navigationIcon != null) {
        IconButton(
            onClick = onNavigationClick) {
            Icon(
                imageVector = navigationIcon,
                contentDescription = null)
        }
    }
}
