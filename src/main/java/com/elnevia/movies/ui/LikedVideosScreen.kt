/*
 * Shows the user's liked movies in a three-column grid under a tab row, loading them from
 * LikedContentManager on first composition and again on each resume. renderContent creates the
 * snapshot state held in the lateinit fields, and getLikedContent refills that state in a
 * coroutine so the grid recomposes with the new list. Each card opens MovieDetailsScreen when
 * tapped and has a close badge that opens a confirm dialog; its OK path runs removeLike, which
 * deletes the like locally, queues a DeleteLikeSynchronizer work request carrying the like's data
 * and then reloads the list. The state fields only exist after the first composition, so onResume
 * checks for that before reloading.
 */
package com.elnevia.movies.ui

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.elnevia.movies.R
import com.elnevia.movies.background.DeleteLikeSynchronizer
import com.elnevia.movies.entities.LikedContent
import com.elnevia.movies.managers.LikedContentManager
import com.elnevia.movies.ui.theme.PopupBackgroundColor
import com.elnevia.movies.ui.theme.PopupButtonColor
import com.elnevia.movies.ui.theme.PopupButtonTextColor
import com.elnevia.movies.ui.theme.PopupTextColor
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.util.RendererUtility
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hooks into ActivityBase by overriding renderContent for the body and the top-app-bar, FAB and
 * tab-index methods for the shared chrome.
 */
class LikedVideosScreen : ActivityBase() {

    /**
     * Built at construction with the activity as its argument, before onCreate runs, so its
     * constructor must not need a ready context.
     */
    private val likedContentManager = LikedContentManager(this)
    /**
     * Holds the grid's items; reassigned on every composition of renderContent, but remember hands
     * back the same list instance each time, so getLikedContent always writes to the list the grid
     * reads.
     */
    private lateinit var moviesList: SnapshotStateList<LikedContentManager.LikedMovieContent>
    /**
     * Each dialog map is keyed by movie ID; getLikedContent seeds the movie entries with false
     * after each load.
     */
    private lateinit var showMovieMenuDialog: SnapshotStateMap<Int, Boolean>
    private lateinit var showSeriesMenuDialog: SnapshotStateMap<Int, Boolean>
    private lateinit var showEpisodeMenuDialog: SnapshotStateMap<Int, Boolean>
    private lateinit var showConfirmRemoveMovieFromLikeDialog: SnapshotStateMap<Int, Boolean>
    private lateinit var showConfirmRemoveSeriesFromLikeDialog: SnapshotStateMap<Int, Boolean>
    private lateinit var showConfirmRemoveEpisodeFromLikeDialog: SnapshotStateMap<Int, Boolean>
    /**
     * Index into tabTitles, 0 to 2; it is also read by tabIndicatorOffset, so any value outside
     * that range would fail the tabPositions lookup.
     */
    lateinit var selectedTabIndex: MutableIntState

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // Assigning remembered state to fields lets code outside composition, such as
        // getLikedContent and onResume, reach the same objects the composables observe.
        moviesList = remember { mutableStateListOf() }
        showMovieMenuDialog = remember { mutableStateMapOf() }
        showSeriesMenuDialog = remember { mutableStateMapOf() }
        showEpisodeMenuDialog = remember { mutableStateMapOf() }
        showConfirmRemoveMovieFromLikeDialog = remember { mutableStateMapOf() }
        showConfirmRemoveSeriesFromLikeDialog = remember { mutableStateMapOf() }
        showConfirmRemoveEpisodeFromLikeDialog = remember { mutableStateMapOf() }
        selectedTabIndex = remember { mutableIntStateOf(0) }

        // Three titles, so the tabs get indexes 0, 1 and 2 in this order.
        val tabTitles = listOf(stringResource(R.string.moviesLabel), stringResource(R.string.seriesLabel), stringResource(R.string.episodesLabel))

        val topAppBarState = rememberTopAppBarState()
        // enterAlwaysScrollBehavior hides the bar as content scrolls up and shows it again on any
        // downward scroll; the nestedScroll modifier below feeds it the scroll events.
        val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(topAppBarState)
        Scaffold(
            modifier = Modifier
                .background(Primary)
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                TopAppBar(
                    title = {},
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Primary,
                        scrolledContainerColor = Primary,
                        titleContentColor = TextPrimary
                    ),
                    scrollBehavior = scrollBehavior
                )
            },
            containerColor = Primary
        ) { innerPadding ->
            Column (
                Modifier
                    .padding(innerPadding)
                    .padding(8.dp)
            ) {
                // The indicator looks up the selected tab's position from tabPositions, so it
                // moves whenever selectedTabIndex changes.
                TabRow(
                    selectedTabIndex = selectedTabIndex.intValue,
                    containerColor = Primary,
                    contentColor = Color.White,
                    indicator = { tabPositions -> TabRowDefaults.SecondaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex.intValue]),
                        color = Color.White
                    )   }
                ) {
                    // A tab click only writes selectedTabIndex; the resulting recomposition
                    // decides what is drawn below the row.
                    tabTitles.forEachIndexed { index, title ->
                        Tab(
                            selected = index == selectedTabIndex.intValue,
                            onClick = {selectedTabIndex.intValue = index}
                        ) {
                            Text(text = title, modifier = Modifier.padding(top = 8.dp, bottom = 8.dp))
                        }
                    }
                }

                // Only index 0 draws content; for indexes 1 and 2 the column holds just the tab
                // row.
                if(selectedTabIndex.intValue == 0)
                    renderLikedMovies()
            }

            // Loads the liked movies once when this content enters composition, after a 10 ms
            // delay that does not hold the composing thread.
            LaunchedEffect(Unit) {
                delay(10L)
                getLikedContent()
            }
        }
    }

    /**
     * Runs asynchronously on the inherited scope, so callers return before the list changes; the
     * grid updates when the snapshot list is modified.
     */
    internal fun getLikedContent() {
        scope.launch {
            // Clearing before the fetch means the empty-state text can show briefly while
            // getLikedMovies is in progress.
            moviesList.clear()
            val likedMovies = likedContentManager.getLikedMovies()
            moviesList.addAll(likedMovies)

            // The menu maps are emptied and then refilled only for movies present in the new list,
            // so entries for removed movies do not remain.
            showMovieMenuDialog.clear()
            showSeriesMenuDialog.clear()
            showEpisodeMenuDialog.clear()

            // For example, loading movies with IDs 5 and 9 leaves both movie maps holding exactly
            // {5=false, 9=false}.
            for(m in moviesList) {
                showMovieMenuDialog[m.movie.movieID] = false
                showConfirmRemoveMovieFromLikeDialog[m.movie.movieID] = false
            }
        }
    }

    @Composable
    private fun renderLikedMovies() {
        // An empty list, including the moment just after getLikedContent clears it, shows the
        // centred message instead of the grid.
        if(moviesList.isNotEmpty()) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(top = 4.dp, bottom = 4.dp)
            ) {
                // Items have no key, so remembered per-card state such as showDeleteConfirmation
                // is tied to the item's position in the grid.
                items(moviesList) { movie ->
                    renderMovie(movie)
                }
            }
        }
        else {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = stringResource(R.string.youHaveNotLikedAnyMovieAsYetLabel), color = TextPrimary)
            }
        }
    }

    @Composable
    internal fun renderMovie(m: LikedContentManager.LikedMovieContent) {
        val menuItemIndex = remember { mutableIntStateOf(0) }
        val movie = m.movie

        // An aspect ratio of 0.6666667 makes each card two parts wide by three tall; capping the
        // height at 180 dp therefore limits the width to 120 dp.
        val modifier = Modifier
            .padding(4.dp)
            .aspectRatio(0.6666667f)
            .heightIn(max = 180.dp)

        // Kept per card, so each card controls only its own confirm dialog.
        var showDeleteConfirmation by remember { mutableStateOf(false) }

        val colors = CardDefaults.cardColors(containerColor = Primary)

        // The intent passes the movie ID under "movie.id"; the !! throws NullPointerException if
        // the ID is null, so a tap on such a card ends the activity with a crash.
        Card(
            onClick = {
                val intent = Intent(this@LikedVideosScreen, MovieDetailsScreen::class.java)
                        .putExtra("movie.id", movie.movieID!!)
                this@LikedVideosScreen.startActivity(intent)
            },
            modifier = modifier,
            colors = colors
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                RendererUtility.renderMovieImage(
                    movie.movieImage,
                    movie.movieName, Modifier.fillMaxSize())

                // The modifier order matters: size and padding fix the area, clip makes it round,
                // and then background and clickable apply only inside that circle.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(24.dp)
                        .padding(2.dp)
                        .clip(CircleShape)
                        .background(ElneViaRed.copy(alpha = 0.7f))
                        .clickable {
                            // Only opens the dialog; nothing is deleted until OK is pressed.
                            showDeleteConfirmation = true
                        }
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Delete",
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.Center),
                        tint = Color.White
                    )
                }

                // Dismissing by tapping outside, Cancel or OK all reset the flag; OK also calls
                // removeLike first.
                if (showDeleteConfirmation) {
                    AlertDialog(
                        onDismissRequest = { showDeleteConfirmation = false },
                        confirmButton = {
                            Button(
                                onClick = {
                                    removeLike(m.likedContent)
                                    showDeleteConfirmation = false
                                },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = PopupButtonColor,
                                    contentColor = PopupButtonTextColor
                                )
                            ) {
                                Text("OK")
                            }
                        },
                        dismissButton = {
                            Button(
                                onClick = { showDeleteConfirmation = false },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = PopupButtonColor,
                                    contentColor = PopupButtonTextColor
                                )
                            ) {
                                Text("Cancel")
                            }
                        },
                        title = { Text("Confirm Delete") },
                        text = { Text("Are you sure you want to remove the movie from Liked Videos?") },
                        containerColor = PopupBackgroundColor,
                        textContentColor = PopupTextColor
                    )
                }
            }
        }
    }

    /**
     * Runs on the main thread from the dialog's OK handler; the local delete goes through
     * likedContentManager.deleteLike, and the server-side delete is handed to WorkManager through
     * the request built here.
     */
    internal fun removeLike(like: LikedContent) {
        likedContentManager.deleteLike(like.likeID)
        // The worker gets the like only through this Data, so DeleteLikeSynchronizer must read
        // whatever keys toWorkManagerData writes.
        val data = like.toWorkManagerData()

        val request = OneTimeWorkRequest
            .Builder(DeleteLikeSynchronizer::class.java)
            .setInputData(data)
            .build()

        likedContentManager.deleteLike(like.likeID)

        // enqueue returns at once; WorkManager runs the request later and keeps it across process
        // restarts.
        WorkManager
            .getInstance(this)
            .enqueue(request)

        // Reloads from the manager so the grid drops the removed movie.
        getLikedContent()
    }

    /**
     * Supplied to ActivityBase's top app bar, which is enabled by showTopAppBar below.
     */
    override fun topAppBarTitle(): String {
        return getString(R.string.videosYouLikedLabel)
    }

    override fun topAppBarNavigationIcon(): ImageVector {
        return Icons.AutoMirrored.Filled.ArrowBack
    }

    /**
     * The back arrow from topAppBarNavigationIcon finishes this activity, so it returns to the
     * previous screen.
     */
    override fun onTopAppBarNavigationClick() {
        finish()
    }

    override fun showTopAppBar() = true

    override fun showFABButton(): Boolean {
        return false
    }

    override fun tabIndex(): Int {
        return 3
    }

    override fun onResume() {
        super.onResume()
        // onResume can run before renderContent has composed, when moviesList is still unassigned
        // and reading it would throw; the check skips the reload then, and the LaunchedEffect does
        // the first load instead.
        if(::moviesList.isInitialized) {
            getLikedContent()
        }
    }
}
