/*
 * Provides a shared Compose shell for screens: each subclass supplies its page body through
 * renderContent and its selected tab through tabIndex, while this base builds the drawer, top bar,
 * snackbar host, floating button and bottom navigation around that body. onCreate sets the themed
 * content, and the first composition of ActivityContent assigns the coroutine scope, snackbar host
 * state and drawer state that the open hooks use later. Open hooks decide whether the top bar and
 * floating button appear, what they show and what their clicks do. Every bottom tab click goes
 * through handleTabClick, which starts the target screen with an optional category array and with
 * flags that bring an existing instance forward.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import com.elnevia.movies.R
import com.elnevia.movies.ElneViaApplication
import com.elnevia.movies.ui.components.BottomNavItem
import com.elnevia.movies.ui.components.createDownloadIndicatorNavItem
import com.elnevia.movies.ui.components.EnhancedBottomNavBar
import com.elnevia.movies.ui.theme.ElneViaTheme
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.Secondary
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class ActivityBase : ComponentActivity() {
    /**
     * Assigned only inside ActivityContent, so any hook that uses it before the first composition
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var scope: CoroutineScope
    /**
     * Subclasses can show snackbars through this state once composition has run; it is the same
     * instance passed to the Scaffold's SnackbarHost.
     */
    protected lateinit var snackBarHostState: SnackbarHostState
    /**
     * Opened by the default navigation click; the drawer itself has empty content.
     */
    private lateinit var drawerState: DrawerState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ElneViaTheme {
                ActivityContent()
            }
        }
    }

    @Composable
    internal fun ActivityContent() {
        // The remember-based calls return the same objects on recomposition, so reassigning these
        // fields each time keeps pointing at one scope, drawer state and snackbar state.
        drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
        scope = rememberCoroutineScope()
        snackBarHostState = remember { SnackbarHostState() }

        // With enterAlways, the bar collapses as content scrolls up and reappears on any downward
        // scroll; the nestedScroll modifier below feeds it the content's scroll events.
        val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState())

        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = { },
            content = {
                Scaffold(
                    modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
                    topBar = {
                        if (showTopAppBar()) {
                            TopAppBar(
                                title = topAppBarTitle(),
                                scrollBehavior = scrollBehavior,
                                navigationIcon = topAppBarNavigationIcon(),
                                onNavigationClick = { onTopAppBarNavigationClick() }
                            )
                        }
                    },
                    bottomBar = {
                        BottomNavigationBar()
                    },
                    snackbarHost = {
                        SnackbarHost(hostState = snackBarHostState)
                    },
                    floatingActionButton = {
                        if (showFABButton()) {
                            // Shown only when showFABButton returns true; by default it shows the
                            // back-to-top label, but onFABClick does nothing unless a subclass
                            // overrides it.
                            ExtendedFloatingActionButton(onClick = { onFABClick() }) {
                                Text(text = fabButtonText())
                            }
                        }
                    }
                ) { paddingValues ->
                    renderContent(paddingValues)
                }
            }
        )
    }

    /**
     * Receives the Scaffold's inner padding, which accounts for the top bar and bottom bar, so
     * implementations should apply it to avoid drawing under them.
     */
    @Composable
    abstract fun renderContent(paddingValues: PaddingValues)

    @Composable
    protected fun TopAppBar(
        title: String,
        scrollBehavior: TopAppBarScrollBehavior,
        navigationIcon: ImageVector? = null,
        onNavigationClick: () -> Unit = {},
        actions: @Composable RowScope.() -> Unit = {}
    ) {
        CenterAlignedTopAppBar(
            title = {
                Text(text = title)
            },
            navigationIcon = {
                navigationIcon?.let { icon ->
                    IconButton(onClick = onNavigationClick) {
                        Icon(imageVector = icon, contentDescription = null)
                    }
                }
            },
            actions = actions,
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Primary,
                scrolledContainerColor = Primary,
                navigationIconContentColor = TextPrimary,
                titleContentColor = TextPrimary,
                actionIconContentColor = TextPrimary
            ),
            scrollBehavior = scrollBehavior
        )
    }

    protected open fun showTopAppBar(): Boolean {
        return true
    }

    /**
     * Defaults to the blank label resource; subclasses override this to show a real title.
     */
    protected open fun topAppBarTitle(): String {
        return getString(R.string.blankLabel)
    }

    protected open fun topAppBarNavigationIcon(): ImageVector {
        return Icons.Default.Menu
    }

    protected open fun onTopAppBarNavigationClick() {
        // drawerState.open() is a suspending animation, so it must run in the composition's
        // coroutine scope rather than directly in the click handler.
        scope.launch {
            drawerState.open()
        }
    }

    protected open fun showFABButton(): Boolean {
        return true
    }

    protected open fun fabButtonText(): String {
        return getString(R.string.backToTopLabel)
    }

    protected open fun onFABClick() {}

    data class BottomTabsDescription(val label: String, val icon: Int, val onClickListener: () -> Unit)

    @Composable
    internal fun BottomNavigationBar() {
        // Get download status
        val hasActiveDownloads by (application as ElneViaApplication)
            .globalDownloadStatusManager.hasActiveDownloads.collectAsState()
        
        /**
         * Positions 0 to 3 are Hollywood, Bollywood, TV and More in this order; any download item
         * is appended after them, at position 4.
         */
        val navigationItems = listOf(
            BottomNavItem(
                getString(R.string.hollywoodLabel),
                R.drawable.bottom_movies_icon,
                Secondary,
                TextSecondary,
                { onHollywoodTabClicked() }
            ),
            BottomNavItem(
                getString(R.string.bollywoodLabel),
                R.drawable.bottom_movies_icon,
                Secondary,
                TextSecondary,
                { onBollywoodTabClicked() }
            ),
            BottomNavItem(
                getString(R.string.tvLabel),
                R.drawable.bottom_tv_icon,
                Secondary,
                TextSecondary,
                { onSeriesTabClicked() }
            ),
            BottomNavItem(
                getString(R.string.moreLabel),
                R.drawable.bottom_more_icon,
                Secondary,
                TextSecondary,
                { onMoreTabClicked() }
            )
        )
        
        // Append the download indicator when one is provided
        val itemsWithDownload = createDownloadIndicatorNavItem(
            this,
            hasActiveDownloads
        )?.let { downloadItem ->
            navigationItems + downloadItem
        } ?: navigationItems
        
        EnhancedBottomNavBar(
            itemsWithDownload,
            getAdjustedTabIndex(hasActiveDownloads),
            backgroundColor = Primary,
            selectedColor = TextPrimary,
            cornerRadius = 12.dp
        )
    }

    abstract fun tabIndex(): Int

    internal fun onHollywoodTabClicked() {
        // Hollywood and Bollywood both open MoviesListScreen and differ only in the category array
        // they pass, here 2 and 3 versus 1 for Bollywood.
        handleTabClick(intArrayOf(2, 3))
    }

    internal fun onBollywoodTabClicked() {
        handleTabClick(intArrayOf(1))
    }

    internal fun onSeriesTabClicked() {
        // A null category array means the intent carries no "categories" extra.
        handleTabClick(null, SeriesListScreen::class.java)
    }

    internal fun onMoreTabClicked() {
        handleTabClick(null, MoreOptionsScreen::class.java)
    }

    /**
     * activityClass defaults to MoviesListScreen, so only the movie tabs rely on that default, and
     * their categories ride along as an IntArray extra.
     */
    private fun handleTabClick(categories: IntArray?, activityClass: Class<*> = MoviesListScreen::class.java) {
        val intent = Intent(this, activityClass)

        categories?.let {
            intent.putExtra("categories", it)
        }
        // With CLEAR_TOP plus SINGLE_TOP, if the target screen is already in the task, the
        // activities above it are finished and that instance receives the new intent through
        // onNewIntent instead of a fresh instance being created.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }
    
    // The download state does not shift the selected tab
    private fun getAdjustedTabIndex(hasActiveDownloads: Boolean): Int {
        return tabIndex()
    }
}
