/*
 * Shows downloads as a screen with a Movies tab and a Series tab. Both tabs get the application's
 * shared download state manager and downloaded content manager. The chosen tab index is kept with
 * rememberSaveable, so it survives configuration changes such as rotation. The base activity hooks
 * give the title, a back arrow that finishes the activity, no floating button and tab index 3.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.elnevia.movies.ElneViaApplication
import com.elnevia.movies.R
import com.elnevia.movies.ui.components.ElneViaTabRow

/**
 * Downloads manager: a Movies tab and a Series tab over the app's download state.
 */
class DownloadsScreen : ActivityBase() {

    @Composable
    override fun renderContent(paddingValues: PaddingValues) {
        val app = application as ElneViaApplication
        val selectedTab = rememberSaveable { mutableIntStateOf(0) }
        Column(Modifier.padding(paddingValues)) {
            ElneViaTabRow(
                selectedTab.intValue,
                listOf(stringResource(R.string.moviesLabel), stringResource(R.string.seriesLabel))
            ) { selectedTab.intValue = it }
            // Only index 0 shows movies; every other index falls to the Series tab.
            if (selectedTab.intValue == 0)
                MoviesDownloadsTab(this@DownloadsScreen, app.downloadStateManager, app.downloadedContentManager)
            else
                SeriesDownloadsTab(this@DownloadsScreen, app.downloadStateManager, app.downloadedContentManager)
        }
    }

    override fun topAppBarTitle(): String {
        return getString(R.string.downloads)
    }

    override fun topAppBarNavigationIcon(): ImageVector {
        return Icons.AutoMirrored.Filled.ArrowBack
    }

    override fun onTopAppBarNavigationClick() {
        finish()
    }

    override fun showFABButton(): Boolean {
        return false
    }

    override fun tabIndex(): Int {
        return 3
    }
}
