/*
 * Shows the user's downloaded movies as a grid of poster cards inside an activity, with a spinner
 * until the first load finishes. renderContent keeps the list and a loading flag in remembered
 * state, starts the load once through LaunchedEffect, and hands each entry to
 * RenderDownloadedMovieThumbnail. Each card collects a per-download progress flow from
 * DownloadService to draw a bar, opens MovieDetailsScreen when tapped, and asks for confirmation
 * before deleting. After a delete through DownloadedContentManager, the card's callback filters
 * the movie out of the shared list so the grid recomposes without it.
 */
package com.elnevia.movies.ui

import android.content.Intent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContentPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.elnevia.movies.R
import com.elnevia.movies.ElneViaApplication
import com.elnevia.movies.background.DownloadService
import com.elnevia.movies.entities.DownloadedContent
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.ui.model.DownloadProgress
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.Secondary

/**
 * Each override below answers ActivityBase, while renderContent builds its own Scaffold and
 * TopAppBar for the same title and back action.
 */
class DownloadedMoviesScreen : ActivityBase() {

    /**
     * Resolved on first access, which happens in the delete dialog's Yes handler; it throws
     * ClassCastException if the application object is not an ElneViaApplication.
     */
    val downloadedContentManager: DownloadedContentManager by lazy {
        (application as ElneViaApplication).downloadedContentManager
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // Not remembered, so a new MovieManager is built on every recomposition; the
        // LaunchedEffect below only ever uses the instance from the first composition.
        val movieManager = MovieManager(this)
        // Updates replace the whole list rather than mutating it, because only assigning a new
        // value to the state makes the grid recompose.
        val downloadedMovies = remember { mutableStateOf<List<DownloadedMovie>>(emptyList()) }
        // Starts true so the first frame shows the spinner instead of an empty grid.
        val isLoading = remember { mutableStateOf(true) }
        // With enterAlways the bar collapses while the grid scrolls up and returns on any downward
        // scroll; it only reacts because the Scaffold below attaches its nestedScrollConnection.
        val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState())

        // The Unit key runs the load once each time this content enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            // Downloads whose movie can no longer be found are dropped, so the grid can hold fewer
            // cards than there are stored downloads.
            // Cleared even when nothing was found, so an empty result shows an empty grid instead
            // of a spinner that never ends.
            loadDownloadedMovies(downloadedMovies, this@DownloadedMoviesScreen, movieManager, isLoading)
        }

        // nestedScroll sits on the Scaffold so scroll deltas from the grid inside reach
        // scrollBehavior before the grid consumes them.
        Scaffold(
            modifier = Modifier
                .background(Primary)
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                TopAppBar(
                    navigationIcon = {
                        BackAppBarButton()
                    },
                    title = {
                        Text(stringResource(R.string.moviesYouDownloaded))
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Primary,
                        titleContentColor = ElneViaWhite,
                        navigationIconContentColor = ElneViaWhite
                    ),
                    scrollBehavior = scrollBehavior
                )
            },
            containerColor = Primary
        ) { scaffoldInnerPadding ->
            if (isLoading.value) {
                // The Box fills the padded area so the indicator's Center alignment places it in
                // the middle of the screen.
                Box(
                    modifier = Modifier
                        .padding(scaffoldInnerPadding)
                        .fillMaxSize()
                ) {
                    CircularProgressIndicator(
                        color = Secondary,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            } else {
                // Adaptive columns fit as many 120dp-minimum columns as the width allows and share
                // the leftover space, e.g. 400dp of width gives 3 columns of about 133dp.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 120.dp),
                    modifier = Modifier
                        .padding(scaffoldInnerPadding)
                        .fillMaxSize()
                ) {
                    // The removal callback receives a movie ID, and filterNot drops every entry
                    // with that ID, so two downloads of the same movie would vanish together.
                    items(downloadedMovies.value) { downloadedMovie ->
                        RenderDownloadedMovieThumbnail(downloadedMovie) {
                            downloadedMovies.value =
                                downloadedMovies.value.filterNot { movie -> movie.movie.movieID == it }
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun RenderDownloadedMovieThumbnail(
        downloadedMovie: DownloadedMovie,
        onMovieRemoved: (movieID: Int) -> Unit
    ) {
        var selectionOptionsRevealAnimationStartY by remember { mutableIntStateOf(0) }
        val showDeleteConfirmation = remember { mutableStateOf(false) }
        // Used only until the flow's first emission; a stored download marked completed shows as
        // Completed, and anything else starts as Paused, which shows an empty bar.
        val fallbackProgress = remember(downloadedMovie.download.downloadID) {
            if (downloadedMovie.download.completed) {
                DownloadProgress.Completed
            } else {
                DownloadProgress.Paused
            }
        }
        // Keyed by downloadID so recomposition reuses the same flow instead of restarting
        // collection; the ID is converted to Int for the service call.
        val progressFlow = remember(downloadedMovie.download.downloadID) {
            DownloadService.getDownloadProgressFlow(this@DownloadedMoviesScreen, downloadedMovie.download.downloadID.toInt())
        }
        // Collection runs only while the activity's lifecycle is at least STARTED, and
        // fallbackProgress is the value until the flow emits.
        val progress = progressFlow.collectAsStateWithLifecycle(fallbackProgress)
        // A running download shows the bar once any size information is known; a paused one always does.
        val showProgressBar = when (val currentProgress = progress.value) {
            is DownloadProgress.InProgress -> currentProgress.totalBytes > 0 || currentProgress.bytesDownloaded > 0
            is DownloadProgress.Paused -> true
            else -> false
        }

        // The whole card is the tap target; the detail screen receives the movie ID under the
        // "movie.id" extra. Aspect 2:3 with the 180dp height cap gives at most a 120dp by 180dp
        // card.
        Card(
            onClick = {
                val movieDetailsScreenIntent = Intent(this, MovieDetailsScreen::class.java)
                    .putExtra("movie.id", downloadedMovie.movie.movieID)

                startActivity(movieDetailsScreenIntent)
            },
            modifier = Modifier
                .padding(4.dp)
                .aspectRatio(2f / 3f)
                .heightIn(max = 180.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                // Fit keeps the whole poster visible inside a box 120dp high and at most 80dp
                // wide, leaving the rest of the card as margin.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(downloadedMovie.movie.movieImage)
                        .crossfade(true)
                        .build(),
                    placeholder = BlankBackground,
                    contentDescription = downloadedMovie.movie.movieName,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .height(120.dp)
                        .widthIn(max = 80.dp)
                        .fillMaxWidth()
                        .safeContentPadding()
                        .align(Alignment.Center)
                )

                // The black strip at 54% alpha keeps the title legible over any poster.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.54f))
                ) {
                    Text(
                        downloadedMovie.movie.movieName,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .padding(8.dp)
                    )
                }

                // Declared after the title row, so inside the Box the bar draws over the strip's
                // bottom edge.
                if (showProgressBar) {
                    val currentProgress = progress.value
                    // Example: 25,000,000 of 100,000,000 bytes gives 0.25; Paused, or InProgress
                    // with an unknown total of 0, gives 0f, an empty track.
                    val progressFraction =
                        if (currentProgress is DownloadProgress.InProgress && currentProgress.totalBytes > 0) {
                            currentProgress.bytesDownloaded.toFloat() / currentProgress.totalBytes
                        } else {
                            0f
                        }

                    // The lambda form reads progressFraction when the bar draws.
                    LinearProgressIndicator(
                        progress = { progressFraction },
                        color = Secondary,
                        trackColor = ElneViaBlack,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                    )
                }

                // Clip comes before background so the white fill follows the small rounded shape
                // in the top-right corner.
                Row(
                    modifier = Modifier
                        .clip(ShapeDefaults.ExtraSmall)
                        .align(Alignment.TopEnd)
                        .background(ElneViaWhite)
                ) {
                    // Tapping only raises the flag; nothing is deleted until Yes is pressed in the
                    // dialog.
                    Box(
                        modifier = Modifier
                            .clickable {
                                showDeleteConfirmation.value = true
                            }
                            .size(24.dp)
                    ) {
                        Icon(
                            Icons.Default.Delete,
                            stringResource(R.string.delete),
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }
                }
            }

            // The dialog is composed inside this card only while the flag is true, so each card
            // owns its own confirmation.
            if (showDeleteConfirmation.value) {
                // Without a key, the message is built once and kept while the dialog stays in
                // composition; the movie name fills the resource's %s placeholder.
                val downloadDeleteConfirmationMessage = remember {
                    setParams(getString(R.string.downloadDeleteConfirmMessage), downloadedMovie.movie.movieName)
                }

                // Back or an outside tap only clears the flag, the same result as pressing No.
                Dialog(
                    onDismissRequest = {
                        showDeleteConfirmation.value = false
                    }
                ) {
                    Card(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(
                            modifier = Modifier
                                .background(ElneViaWhite)
                                .padding(12.dp)
                        ) {
                            Text(getString(R.string.downloadDeleteConfirmTitle))
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(downloadDeleteConfirmationMessage)
                            Spacer(modifier = Modifier.height(16.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                // Order matters: the stored download is removed first, keyed by
                                // movie ID rather than download ID, then the list state drops the
                                // card, and finally the dialog closes.
                                Button(
                                    onClick = {
                                        downloadedContentManager.removeDownloadForMovie(
                                            downloadedMovie.movie.movieID
                                        )

                                        onMovieRemoved(downloadedMovie.movie.movieID)
                                        showDeleteConfirmation.value = false
                                    },
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Secondary,
                                        contentColor = ElneViaWhite
                                    ),
                                    modifier = Modifier
                                        .weight(0.5f)
                                        .padding(horizontal = 4.dp)
                                ) {
                                    Text(getString(R.string.yesButtonText).uppercase())
                                }
                                // Weights 0.5, 0.1 and 0.5 total 1.1, so each button takes about
                                // 45% of the row and the gap about 9%.
                                Spacer(modifier = Modifier.weight(0.1f))
                                Button(
                                    onClick = {
                                        showDeleteConfirmation.value = false
                                    },
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Secondary,
                                        contentColor = ElneViaWhite
                                    ),
                                    modifier = Modifier
                                        .weight(0.5f)
                                        .padding(horizontal = 4.dp)
                                ) {
                                    Text(getString(R.string.noButtonText).uppercase())
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun BackAppBarButton() {
        // finish closes this activity and returns to whichever screen started it.
        IconButton(onClick = { finish() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }

    // Placeholder painter while a poster loads
    private val BlankBackground = ColorPainter(Primary)

    // Fills the %s placeholders of a string resource in order
    private fun setParams(text: String, vararg params: String): String = String.format(text, *params)

    /**
     * Uses the same string resource as the Compose TopAppBar title, so both bars show the same
     * text.
     */
    override fun topAppBarTitle(): String {
        return getString(R.string.moviesYouDownloaded)
    }

    override fun topAppBarNavigationIcon(): ImageVector {
        return Icons.AutoMirrored.Filled.ArrowBack
    }

    /**
     * Same effect as BackAppBarButton: back from either bar ends the activity.
     */
    override fun onTopAppBarNavigationClick() {
        finish()
    }

    override fun showTopAppBar(): Boolean {
        return true
    }

    override fun tabIndex(): Int {
        return 3
    }

    /**
     * The grid removes entries by movie.movieID, while the progress flow and the remembered values
     * in each card key on download.downloadID.
     */
    data class DownloadedMovie(val movie: Movie, val download: DownloadedContent)

}
