/*
 * Draws a Material 3 top app bar for a subcategory screen. The title slot shows the subcategory
 * name, and the back arrow runs a SubCategoryFinishAction built from the given screen. The bar
 * receives scrollBehavior, so it collapses or tints only as far as that behavior reports scrolling
 * of the content it is connected to.
 */
package com.elnevia.movies.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary
class RenderContentTopBar(private val scrollBehavior: TopAppBarScrollBehavior, private val subCategoryName: String, private val screen: SubCategorySeriesScreen) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Container and scrolled colors are both Primary, so the bar keeps one color as
        // scrollBehavior moves it.
        TopAppBar(
            title = { SubCategoryTitle(subCategoryName) },
            navigationIcon = {
                IconButton(onClick = SubCategoryFinishAction(screen)) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Primary,
                scrolledContainerColor = Primary,
                navigationIconContentColor = Color.White,
                titleContentColor = TextPrimary,
            ),
            scrollBehavior = scrollBehavior
        )
    }
}
