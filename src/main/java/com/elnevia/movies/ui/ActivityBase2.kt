/*
 * Provides a shared Compose shell for tabbed activities: onCreate sets themed content whose
 * Scaffold holds a snackbar host, a bottom navigation bar and the subclass's renderContent. The
 * bar shows four fixed tabs plus an optional download tab, and it observes the application's
 * global download status so it redraws when active downloads change. A tab click builds an Intent
 * for MoviesListScreen or MoreOptionsScreen, adds any category ids as an extra, and starts it with
 * clear-top and single-top flags. Subclasses choose the highlighted tab through tabIndex.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.dp
import com.elnevia.movies.R
import com.elnevia.movies.ElneViaApplication
import com.elnevia.movies.ui.components.BottomNavItem
import com.elnevia.movies.ui.components.EnhancedBottomNavBar
import com.elnevia.movies.ui.components.createDownloadIndicatorNavItem
import com.elnevia.movies.ui.theme.ElneViaTheme
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.Secondary
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope

abstract class ActivityBase2 : ComponentActivity() {

    /**
     * Both properties are assigned only inside ActivityContent, so a subclass reading them before
     * the first composition gets UninitializedPropertyAccessException.
     */
    protected lateinit var scope: CoroutineScope
    protected lateinit var snackBarHostState: SnackbarHostState
    abstract fun tabIndex(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ElneViaTheme {
                ActivityContent()
            }
        }
    }

    @Composable
    fun ActivityContent() {
        // This runs again on every recomposition, but rememberCoroutineScope and remember return
        // the same instances while ActivityContent stays in composition.
        scope = rememberCoroutineScope()
        snackBarHostState = remember { SnackbarHostState() }
        Scaffold(
            bottomBar = {
                BottomNavigationBar()
            },
            containerColor = Primary,
            snackbarHost = { SnackbarHost(snackBarHostState) },
            content = { renderContent(it) }
        )
    }

    @Composable
    private fun BottomNavigationBar() {

        // The cast requires the application class to be ElneViaApplication; any other application
        // class throws ClassCastException here.
        val application = application as ElneViaApplication
        val globalManager = application.globalDownloadStatusManager
        // collectAsState makes this composable recompose on each hasActiveDownloads emission,
        // which rebuilds the tab list with or without the download tab.
        val shouldShowIndicator by globalManager.hasActiveDownloads.collectAsState()

        val baseTabs = listOf(
            BottomNavItem(
                label = getString(R.string.hollywoodLabel),
                iconRes = R.drawable.bottom_movies_icon,
                selectedColor = Secondary,
                unselectedColor = TextSecondary,
                onClick = { onHollywoodTabClicked() }
            ),
            BottomNavItem(
                label = getString(R.string.bollywoodLabel),
                iconRes = R.drawable.bottom_movies_icon,
                selectedColor = Secondary,
                unselectedColor = TextSecondary,
                onClick = { onBollywoodTabClicked() }
            ),
            BottomNavItem(
                label = getString(R.string.tvLabel),
                iconRes = R.drawable.bottom_tv_icon,
                selectedColor = Secondary,
                unselectedColor = TextSecondary,
                onClick = { onSeriesTabClicked() }
            ),
            BottomNavItem(
                label = getString(R.string.moreLabel),
                iconRes = R.drawable.bottom_more_icon,
                selectedColor = Secondary,
                unselectedColor = TextSecondary,
                onClick = { onMoreTabClicked() }
            )
        )


        // The download indicator tab is appended only when one is provided
        val tabs = createDownloadIndicatorNavItem(
            context = this,
            hasActiveDownloads = shouldShowIndicator
        )?.let { baseTabs + it } ?: baseTabs

        val adjustedTabIndex = getAdjustedTabIndex(shouldShowIndicator)

        EnhancedBottomNavBar(
            tabs = tabs,
            selectedIndex = adjustedTabIndex,
            backgroundColor = Primary,
            unselectedColor = TextPrimary,
            cornerRadius = 12.dp
        )
    }

    /**
     * This returns tabIndex() unchanged whatever hasActiveDownloads is. The download tab is
     * appended after the four base tabs, so indexes 0 to 3 still map to Hollywood, Bollywood, TV
     * and More.
     */
    private fun getAdjustedTabIndex(hasActiveDownloads: Boolean): Int {
        return tabIndex()
    }

    fun onHollywoodTabClicked() {
        // Hollywood opens MoviesListScreen with the categories extra [2, 3], and Bollywood opens
        // it with [1].
        handleTabClick(arrayOf(2,3).toIntArray())
    }

    fun onBollywoodTabClicked() {
        handleTabClick(arrayOf(1).toIntArray())
    }

    fun onSeriesTabClicked() {
        // No action for the series tab
    }

    fun onMoreTabClicked() {
        handleTabClick(null, MoreOptionsScreen::class.java)
    }

    /**
     * The screen defaults to MoviesListScreen. When the ids are null, as for the More tab, no
     * categories extra is added.
     */
    private fun handleTabClick(selectedCategoryIds: IntArray?, selectedScreen: Class<out Any> = MoviesListScreen::class.java) {
        val intent = Intent(this, selectedScreen)
        if (selectedCategoryIds != null)
            intent.putExtra("categories", selectedCategoryIds)
        // If the target activity already exists in the task, clear-top finishes the activities
        // above it and single-top hands the intent to that instance's onNewIntent instead of
        // creating a new one.
        intent.setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_SINGLE_TOP
        )

        startActivity(intent)
    }

    /**
     * The argument is the Scaffold's inner padding, which reserves the space taken by the bottom
     * bar.
     */
    @Composable
    abstract fun renderContent(it: PaddingValues)
}
