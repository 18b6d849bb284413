/*
 * Shows the user's watch-later movies as a three-column grid of cards, with a centered message
 * when there are none. renderContent creates the remembered Compose state holders on each
 * composition and stores them in lateinit fields, so plain methods such as getWatchLaterContent
 * and removeFromWatchLater can change what is on screen. getWatchLaterContent refills the movie
 * list from WatchLaterEntryManager and resets each movie's dialog flags. removeFromWatchLater
 * deletes an entry through the manager, queues a DeleteWatchLaterEntrySynchronizer work request
 * with the entry's data, and then reloads the list. onResume reloads the list only after the first
 * composition has set the fields.
 */
package com.elnevia.movies.ui

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.elnevia.movies.R
import com.elnevia.movies.background.DeleteWatchLaterEntrySynchronizer
import com.elnevia.movies.entities.WatchLaterEntry
import com.elnevia.movies.managers.WatchLaterEntryManager
import com.elnevia.movies.managers.WatchLaterEntryManager.WatchLaterMovieContent
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class WatchLaterVideosScreen : ActivityBase() {

    private val watchLaterEntryManager = WatchLaterEntryManager(this)
    /**
     * Assigned only inside renderContent, so it throws UninitializedPropertyAccessException if
     * read before the first composition; onResume checks isInitialized for this reason.
     */
    private lateinit var moviesList: SnapshotStateList<WatchLaterMovieContent>
    /**
     * These maps are keyed by an Int ID, and a true value means that item's dialog is showing;
     * getWatchLaterContent writes false for each loaded movie's ID in the movie maps.
     */
    private lateinit var showMovieMenuDialog: SnapshotStateMap<Int, Boolean>
    private lateinit var showSeriesMenuDialog: SnapshotStateMap<Int, Boolean>
    private lateinit var showEpisodeMenuDialog: SnapshotStateMap<Int, Boolean>
    private lateinit var showConfirmRemoveMovieFromWatchLaterDialog: SnapshotStateMap<Int, Boolean>
    private lateinit var showConfirmRemoveSeriesFromWatchLaterDialog: SnapshotStateMap<Int, Boolean>
    private lateinit var showConfirmRemoveEpisodeFromWatchLaterDialog: SnapshotStateMap<Int, Boolean>
    /**
     * Internal rather than private, so code in this module that is handed the screen can read or
     * change the selected tab.
     */
    internal lateinit var selectedTabIndex: MutableIntState

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // remember returns the same instance on every recomposition, so these reassignments keep
        // each field pointing at one object per composition rather than a new empty one.
        moviesList = remember { mutableStateListOf() }
        showMovieMenuDialog = remember { mutableStateMapOf() }
        showSeriesMenuDialog = remember { mutableStateMapOf() }
        showEpisodeMenuDialog = remember { mutableStateMapOf() }
        showConfirmRemoveMovieFromWatchLaterDialog = remember { mutableStateMapOf() }
        showConfirmRemoveSeriesFromWatchLaterDialog = remember { mutableStateMapOf() }
        showConfirmRemoveEpisodeFromWatchLaterDialog = remember { mutableStateMapOf() }
        selectedTabIndex = remember { mutableIntStateOf(0) }
        val tabNames = listOf(stringResource(id = R.string.moviesLabel))
        val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState())
        Scaffold(
            modifier = Modifier
                .background(color = Primary)
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                WatchLaterTopBar(scrollBehavior) { Text(text = topAppBarTitle()) }()
            },
            containerColor = Primary,
            content = { paddingValues ->
                Column(
                    modifier = Modifier
                        .padding(paddingValues)
                        .padding(8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    TabRow(
                        selectedTabIndex = selectedTabIndex.intValue,
                        containerColor = Primary,
                        contentColor = Color.White,
                        indicator = { TabIndicator(this@WatchLaterVideosScreen)(it) },
                        tabs = { TabRowContent(tabNames, this@WatchLaterVideosScreen)() },
                    )
                    // Only index 0 has content; any other index leaves the area under the tab row
                    // empty.
                    if (selectedTabIndex.intValue == 0)
                        renderWatchLaterMovies()
                    // The loader is built with the screen so it can reach its state; because it
                    // runs inside runBlocking, composition does not go past this call until the
                    // block returns.
                    runBlocking {
                        DelayedWatchLaterLoad(this@WatchLaterVideosScreen)()
                    }
                }
            },
        )
    }

    @Composable
    private fun renderWatchLaterMovies() {
        if (moviesList.isNotEmpty()) {
            // Three fixed columns share the width, and the grid gets 4dp of padding above and
            // below its items and none at the sides.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(0.dp, 4.dp, 0.dp, 4.dp),
                content = {
                    items(moviesList) { movie ->
                        renderMovie(movie)
                    }
                },
            )
        } else {
            // Fills the space and centers the empty-list message both ways.
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text(text = stringResource(id = R.string.noWatchLaterMoviesLabel), color = TextPrimary)
            }
        }
    }

    @Composable
    fun renderMovie(watchLaterMovieContent: WatchLaterMovieContent) {
        val selectedTabIndex = remember { mutableIntStateOf(0) }
        // Each card keeps its own flag and passes it to the card content as the
        // delete-confirmation state, so opening it on one card does not affect the others.
        val showMenuDialog = remember { mutableStateOf(false) }
        // A tap opens MovieDetailsScreen with the movie's ID under "movie.id". The 0.666
        // width-to-height ratio is a 2:3 poster shape, so a card capped at 180dp tall is at most
        // 120dp wide.
        Card(
            onClick = {
                val intent = Intent(this@WatchLaterVideosScreen, MovieDetailsScreen::class.java)
                intent.putExtra("movie.id", watchLaterMovieContent.movie.movieID)
                startActivity(intent)
            },
            modifier = Modifier
                .padding(4.dp)
                .aspectRatio(0.6666666666666666f)
                .heightIn(max = 180.dp),
            colors = CardDefaults.cardColors(
                containerColor = Primary,
            ),
        ) {
            // RenderMovieCardContent returns a composable function, which is called here with the
            // Card's column scope as its receiver.
            RenderMovieCardContent(
                showDeleteConfirmation = showMenuDialog,
                screen = this@WatchLaterVideosScreen,
                record = watchLaterMovieContent,
            )(this)
        }
    }

    override fun topAppBarTitle(): String {
        return getString(R.string.yourWatchLaterVideosLabel2)
    }

    override fun tabIndex(): Int {
        return 3
    }

    override fun showTopAppBar(): Boolean {
        return true
    }

    override fun showFABButton(): Boolean {
        return false
    }

    override fun topAppBarNavigationIcon(): ImageVector {
        return Icons.AutoMirrored.Filled.ArrowBack
    }

    override fun onTopAppBarNavigationClick() {
        finish()
    }

    /**
     * Builds the work request from the entry's data before the entry is deleted, so the queued
     * DeleteWatchLaterEntrySynchronizer still gets the removed entry's fields.
     */
    fun removeFromWatchLater(watchLaterEntry: WatchLaterEntry) {
        val workManagerData = watchLaterEntry.toWorkManagerData()
        val downloadLater = OneTimeWorkRequest.Builder(DeleteWatchLaterEntrySynchronizer::class.java)
            .setInputData(workManagerData).build()
        val id = watchLaterEntry.entryID
        watchLaterEntryManager.deleteWatchLaterEntry(id)
        WorkManager.getInstance(this@WatchLaterVideosScreen).enqueue(downloadLater)
        // Reloads the list so the removed movie leaves the grid.
        getWatchLaterContent()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs before the first composition, when the lists do not exist yet; in
        // that case the load is left to the composition.
        if (this::moviesList.isInitialized)
            getWatchLaterContent()
    }

    fun getWatchLaterContent() {
        // Runs on the activity's coroutine scope, so the caller returns before the list is
        // refilled.
        scope.launch {
            // The list is cleared before the fetch. Until the new items arrive, the grid shows the
            // empty-list message.
            moviesList.clear()
            val watchLaterMovies = watchLaterEntryManager.getWatchLaterMovies()
            moviesList.addAll(watchLaterMovies)
            // Every reloaded movie starts with its menu and remove-confirmation dialogs closed. A
            // movie ID that appears twice just writes the same keys again.
            moviesList.forEach { m ->
                showMovieMenuDialog[m.movie.movieID] = false
                showConfirmRemoveMovieFromWatchLaterDialog[m.movie.movieID] = false
            }
        }
    }
}
