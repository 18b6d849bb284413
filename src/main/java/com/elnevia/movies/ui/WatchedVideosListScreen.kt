/*
 * Shows the user's watched movies as a three-column grid of cards below a two-tab row, inside an
 * activity screen whose top bar is set up through ActivityBase overrides. renderContent creates
 * the Compose state and assigns it to the fields. getWatchedRecords then refills moviesList in a
 * coroutine: once from a LaunchedEffect when the screen is first composed, on every onResume after
 * the list exists, and after each removal. Clicking a card opens MovieDetailsScreen for that
 * movie. Confirming removal enqueues a WorkManager job, deletes the record locally through
 * WatchRecordManager and reloads the list.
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
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.elnevia.movies.R
import com.elnevia.movies.background.DeleteWatchRecordSynchronizer
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.theme.body1
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WatchedVideosListScreen : ActivityBase() {

    /**
     * Assigned only inside renderContent, so it is lateinit; reading it before the first
     * composition would throw UninitializedPropertyAccessException.
     */
    private lateinit var moviesList: SnapshotStateList<WatchRecord.WatchedMovieRecord>
    /**
     * Also assigned during composition; holds the selected tab, where 0 is movies and 1 is
     * episodes.
     */
    lateinit var selectedTabIndex: MutableIntState
    private val watchRecordManager = WatchRecordManager(this)

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // remember returns the same list on every recomposition, so reassigning the field keeps it
        // pointing at the list the UI observes and that getWatchedRecords fills.
        moviesList = remember { mutableStateListOf() }
        selectedTabIndex = remember(){ mutableIntStateOf(0) }
        // Each title's position in this list is the tab index that the Tab clicks write and the
        // check below reads.
        val tabList = listOf(
            stringResource(R.string.moviesLabel),
            stringResource(R.string.episodesLabel)
        )
        val topAppBarState = rememberTopAppBarState()
        // The top bar collapses as content scrolls down and comes back on any upward scroll; the
        // Scaffold's nestedScroll modifier feeds it the grid's scroll events.
        val topAppBarScrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(state = topAppBarState)
        // RenderContentTopAppBar returns a composable that is invoked at once with the trailing
        // parentheses.
        Scaffold(modifier = Modifier
            .background(color = Primary)
            .nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
            topBar = { RenderContentTopAppBar(scrollBehavior = topAppBarScrollBehavior, screen = this@WatchedVideosListScreen)() },
            containerColor = Primary,
            content = {
                    paddingValues ->
                Column(modifier = Modifier
                    .padding(paddingValues)
                    .padding(8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    TabRow(selectedTabIndex = selectedTabIndex.intValue,
                        containerColor = Primary,
                        contentColor = ElneViaWhite,
                        indicator = { tabPositions ->
                            val currentTabPosition = tabPositions[selectedTabIndex.intValue]
                            val indicatorWidth = currentTabPosition.width * 0.8f
                            val indicatorOffset = currentTabPosition.left + (currentTabPosition.width - indicatorWidth) / 2
                        },
                        tabs = {
                            tabList.forEachIndexed {
                                    // Writing the clicked index into the shared state recomposes
                                    // both the TabRow selection and the content check below.
                                    index, title ->
                                Tab(selected = selectedTabIndex.intValue == index,
                                    text = { Text(text = title, style = body1) },
                                    onClick = { selectedTabIndex.intValue = index }
                                )
                            }
                        }
                    )
                    // Only the movies tab renders content, so selecting index 1 leaves the area
                    // below the tabs empty.
                    if(selectedTabIndex.intValue == 0) {
                        renderWatchedMovies()
                    }
                }
            }
        )
        // Keyed on Unit, the effect runs once each time this screen enters composition; it waits
        // 10 ms and then starts the first load.
        LaunchedEffect(Unit) {
            delay(10)
            getWatchedRecords()
        }
    }

    @Composable
    private fun renderWatchedMovies(){
        // While a reload is running the list is briefly cleared, so this branch and its empty
        // message can appear even when movies exist.
        if(moviesList.isNotEmpty()) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3), contentPadding = PaddingValues(
                    top = 4.dp,
                    bottom = 4.dp
                )
            ) {
                // Items have no explicit key, so each card, with its remembered state, is tied to
                // its position in the grid.
                items(moviesList) { record ->
                    renderMovie(record)
                }
            }
        }
        else{
            Column(modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ){

                Text(
                    text = stringResource(R.string.youHaveNotWatchedAnyMoviesAsYetLabel),
                    color = TextPrimary
                )
            }
        }
    }

    @Composable
    fun renderMovie(record: WatchRecord.WatchedMovieRecord) {
        // With the 2:3 aspect ratio, a card 100dp wide asks for 150dp of height; heightIn asks for
        // no more than this 180dp.
        val videoHeight = 180.dp
        val watchRecordID = remember {
            mutableIntStateOf(0)
        }
        // Remembered per card, so each card opens and closes its own confirmation dialog.
        val showRemoveConfirmationModal = remember { mutableStateOf(false) }


        // The extras pass the movie ID and a resume flag of true to MovieDetailsScreen.
        Card(
            modifier = Modifier
                .padding(4.dp)
                .aspectRatio(2f / 3f)
                .heightIn(max = videoHeight),
            colors = CardDefaults.cardColors(containerColor = Primary),
            onClick = {
                val movieDetailsIntent = Intent(this@WatchedVideosListScreen, MovieDetailsScreen::class.java)
                movieDetailsIntent.putExtra("movie.id", record.movie.movieID)
                movieDetailsIntent.putExtra("resume.watching", true)
                startActivity(movieDetailsIntent)
            }
        ) {
            // The card content receives the dialog flag, so the content can set it to ask for the
            // confirmation dialog.
            RenderMovieCardContent(record, showRemoveConfirmationModal)
        }
        // Confirm and dismiss both set the flag back to false before anything else, which closes
        // the dialog on the next recomposition.
        if(showRemoveConfirmationModal.value){

            AlertDialogBox(title = stringResource(R.string.confirmationLabel),
                message = stringResource(R.string.confirmRemoveMovieFromWatchHistoryLabel, record.movie.movieName),
                confirmButtonText = stringResource(R.string.removeLabel),
                onConfirm = {
                    showRemoveConfirmationModal.value = false
                    deleteMovieWatchRecord(record)
                },
                onDismiss = { showRemoveConfirmationModal.value = false }
            )
        }
    }

    /**
     * Queues the removal as background work with the record converted to WorkManager input data,
     * deletes it locally by watchID, then reloads the list.
     */
    private fun deleteMovieWatchRecord(movieRecord: WatchRecord.WatchedMovieRecord){

        val data = movieRecord.watchRecord.toWorkManagerData()
        val deleteWatchRecordOperation: OneTimeWorkRequest =
            with(OneTimeWorkRequest.Builder(DeleteWatchRecordSynchronizer::class.java)) {
                setInputData(data)
                build()
            }
        // enqueue only schedules the job and returns; the local delete and the reload below do not
        // wait for the job to run.
        WorkManager.getInstance(this).enqueue(deleteWatchRecordOperation)
        watchRecordManager.deleteWatchRecord(movieRecord.watchRecord.watchID)
        getWatchedRecords()
    }

    private fun getWatchedRecords(){
        // Clearing first and then adding everything replaces the whole list, so calling this again
        // never leaves duplicates.
        scope.launch {
            moviesList.clear()
            // If this call suspends, the UI can recompose with the list empty in the meantime.
            val movies = watchRecordManager.getWatchedMovies()
            moviesList.addAll(movies)
        }
    }

    /**
     * The following overrides configure the ActivityBase chrome: a top bar with a back arrow that
     * finishes the activity, and no floating action button.
     */
    override fun showTopAppBar(): Boolean {
        return true
    }

    override fun showFABButton(): Boolean {
        return false
    }

    override fun topAppBarTitle(): String {
        return getString(R.string.videosYouWatchedLabel)
    }

    public override fun onTopAppBarNavigationClick() {
        finish()
    }

    public override fun topAppBarNavigationIcon(): ImageVector {
        return Icons.AutoMirrored.Filled.ArrowBack
    }

    /**
     * Reports a fixed index of 3 to the base class.
     */
    override fun tabIndex(): Int {
        return 3
    }

    /**
     * Reloads when the activity comes back to the front, for example after returning from
     * MovieDetailsScreen, so the grid reflects changes made while the screen was away.
     */
    override fun onResume() {
        super.onResume()

        // The check skips the reload before the first composition has created the list.
        if(this::moviesList.isInitialized) getWatchedRecords()
    }

    /**
     * Wraps AlertDialogBoxContent in a Dialog; its result is invoked at once, and the same
     * onDismiss handles both the cancel button and dismissal from outside the dialog.
     */
    @Composable
    fun AlertDialogBox(
        title: String,
        message: String? = null, // Optional message
        confirmButtonText: String,
        dismissButtonText: String = stringResource(R.string.cancelLabel), // Defaults to the cancel label
        onConfirm: () -> Unit, // Called when confirm button is clicked
        onDismiss: () -> Unit    // Called when dialog is dismissed (cancel or outside click)
    ) {
        Dialog(onDismissRequest = onDismiss) { // This handles clicks outside the dialog
            AlertDialogBoxContent(
                title = title,
                message = message,
                onDismiss = onDismiss,
                onConfirm = onConfirm,
                dismissButtonText = dismissButtonText,
                confirmButtonText = confirmButtonText
            )()
        }
    }
}
