/*
 * Runs the movie details activity. It reads the movie id and resume flag from the intent, builds
 * the data managers and starts a background details fetch. When the fetch reports that loading
 * ended, it reads the stored movie and its similar movies on the main thread. Compose state fields
 * pick what is drawn: a spinner, a not-found text, or a three-column grid of thumbnail, details
 * and more-info items. The grid comes with dialogs for choosing, managing and removing a download.
 * Likes and watch-later entries are written locally first, then handed to WorkManager jobs. The
 * download status is observed through a StateFlow keyed by the movie id.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.elnevia.movies.ElneViaApplication
import com.elnevia.movies.R
import com.elnevia.movies.background.DeleteLikeSynchronizer
import com.elnevia.movies.background.DeleteWatchLaterEntrySynchronizer
import com.elnevia.movies.background.LikeSynchronizer
import com.elnevia.movies.background.WatchLaterEntrySynchronizer
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.LikedContent
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.entities.ServerHealthDetail
import com.elnevia.movies.entities.WatchLaterEntry
import com.elnevia.movies.managers.DownloadOrchestrator
import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.managers.ImdbDataManager
import com.elnevia.movies.managers.LikedContentManager
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.managers.WatchLaterEntryManager
import com.elnevia.movies.ui.components.DownloadableContent
import com.elnevia.movies.ui.components.PlotSummaryContent
import com.elnevia.movies.ui.components.ReviewsContent
import com.elnevia.movies.ui.components.SynopsisContent
import com.elnevia.movies.ui.components.UnifiedDownloadInProgressUI
import com.elnevia.movies.ui.components.UnifiedDownloadSelectionDialog
import com.elnevia.movies.ui.model.DownloadLocation
import com.elnevia.movies.ui.model.DownloadProgress
import com.elnevia.movies.ui.theme.ActionButtonBackground
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.util.RendererUtility
import com.elnevia.movies.util.ContentActionHelper
import com.elnevia.movies.util.ElneViaConstants.IntentConstants
import com.elnevia.movies.util.ElneViaConstants.Prefs
import com.elnevia.movies.util.isOpenDocumentTreeAvailable
import com.elnevia.movies.util.treeUriToPath
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Details of one movie (extra "movie.id"): poster, facts, play / download / like / watch-later
 * actions, cast, director, genre and tag chips, and a more-info section (similar movies, IMDb
 * reviews, plot summaries, synopsis). With "resume.watching" the player opens as soon as the
 * movie is loaded.
 */
class MovieDetailsScreen : ActivityBase2() {

    /**
     * Assigned only in loadMovie. Reading it before isMovieLoaded is true throws
     * UninitializedPropertyAccessException, which is why the title and content check that flag
     * first.
     */
    lateinit var movie: Movie

    /**
     * Server health per file ID, from the last details response. ContentResolution.serverDetails
     * is not stored in Realm, so the files read back from Realm get it from here.
     */
    var latestServerHealth: Map<Int, List<ServerHealthDetail>> = emptyMap()

    /**
     * Public, unlike the other dialog flags, so code handed this screen can open the removal
     * confirmation that MovieContent shows while the flag is true.
     */
    val showConfirmDownloadRemovalDialog = mutableStateOf(false)

    /**
     * Stays 0 when the intent has no id extra; the screen then looks up movie 0.
     */
    private var movieID = 0
    /**
     * Cleared after the first automatic play, so the player opens at most once for each onCreate.
     */
    private var resumeWatching = false
    /**
     * A plain list, not Compose state. It is read again on the recomposition that isMovieLoaded
     * triggers after loadMovie sets both.
     */
    private var similarMovies: List<Movie> = emptyList()

    /**
     * Assigned in onCreate before super.onCreate, so nothing the base activity runs during its own
     * onCreate meets an unassigned lateinit.
     */
    private lateinit var movieManager: MovieManager
    private lateinit var likedContentManager: LikedContentManager
    private lateinit var watchLaterEntryManager: WatchLaterEntryManager
    private lateinit var imdbDataManager: ImdbDataManager
    private lateinit var downloadStateManager: DownloadStateManager
    private lateinit var downloadedContentManager: DownloadedContentManager
    private lateinit var downloadOrchestrator: DownloadOrchestrator
    private lateinit var contentActionHelper: ContentActionHelper

    /**
     * Starts true so the first frame shows the spinner rather than the not-found text.
     */
    private val isLoading = mutableStateOf(true)
    /**
     * Guards every read of movie in composition.
     */
    private val isMovieLoaded = mutableStateOf(false)
    private val isLiked = mutableStateOf(false)
    private val isMarkedForWatchLater = mutableStateOf(false)
    private val showDownloadDialog = mutableStateOf(false)
    private val showManageDownloadDialog = mutableStateOf(false)
    /**
     * Starts at DEFAULT and changes when the folder picker returns or the dialog reports a new
     * location. Retries reuse whatever value it holds.
     */
    private val selectedDownloadLocation = mutableStateOf(DownloadLocation.DEFAULT)
    private val moreInfoSelectedIndex = mutableIntStateOf(0)
    /**
     * Lazy because downloadStateManager and movieID are only set in onCreate. The flow is first
     * built during composition, after both exist, and that one flow is reused for the activity's
     * life.
     */
    private val downloadStateFlow: StateFlow<DownloadState?> by lazy {
        downloadStateManager.getMovieDownloadStateFlow(movieID)
    }

    /**
     * Registered as a property initializer, so the registration happens while the activity is
     * being constructed, before it starts. A null uri means the picker was dismissed, and the
     * current location is kept.
     */
    private val directoryPicker = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // Taking a persistable read and write grant keeps the chosen folder usable after the
            // app restarts.
            contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            // The location carries both the tree URI and a readable path made from it by
            // treeUriToPath.
            selectedDownloadLocation.value = DownloadLocation(uri, treeUriToPath(uri))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing resume extra defaults to false, so the details show without auto-play.
        movieID = intent.getIntExtra(IntentConstants.MOVIE_ID, 0)
        resumeWatching = intent.getBooleanExtra(IntentConstants.RESUME_WATCHING, false)

        val app = application as ElneViaApplication
        movieManager = MovieManager(this)
        likedContentManager = LikedContentManager(this)
        watchLaterEntryManager = WatchLaterEntryManager(this)
        imdbDataManager = ImdbDataManager(this)
        downloadStateManager = app.downloadStateManager
        downloadedContentManager = app.downloadedContentManager
        // The orchestrator gets the same app-wide managers as this screen. Its writes to download
        // state are therefore the ones downloadStateFlow reports.
        downloadOrchestrator = DownloadOrchestrator(this, downloadedContentManager, downloadStateManager)
        contentActionHelper = ContentActionHelper(this, downloadedContentManager)

        // Runs only after every manager field above is assigned.
        super.onCreate(savedInstanceState)

        // lifecycleScope cancels this fetch when the activity is destroyed. ::onLoadingChanged is
        // the task's callback for loading start and end.
        lifecycleScope.launch {
            FetchMovieDetailsTask(::onLoadingChanged, this@MovieDetailsScreen, movieID, movieManager).run()
        }
    }

    /**
     * This screen reports tab 0 to the base activity.
     */
    override fun tabIndex(): Int = 0

    /**
     * The details callback may run off the main thread, so the stored movie is read on the main
     * thread once loading ends.
     */
    private fun onLoadingChanged(loading: Boolean) {
        // loadMovie runs before isLoading turns false. When the spinner goes away, isMovieLoaded
        // is already settled, so the not-found text cannot flash for a stored movie.
        runOnUiThread {
            if (!loading) {
                loadMovie()
            }
            isLoading.value = loading
        }
    }

    private fun loadMovie() {
        // With no stored movie the method returns early. isMovieLoaded stays false and the screen
        // shows "Movie not found."
        val storedMovie = movieManager.fromID(movieID) ?: return
        movie = storedMovie
        // A null result becomes an empty list, which MoreInfoSection shows as "No similar movies
        // found."
        similarMovies = movieManager.getSimilarMovies(storedMovie) ?: emptyList()
        isLiked.value = likedContentManager.isMovieLiked(movieID)
        isMarkedForWatchLater.value = watchLaterEntryManager.isMovieMarkedForWatchLater(movieID)
        // Set after every field it guards, so the recomposition it triggers sees a complete movie
        // and similar list.
        isMovieLoaded.value = true
        // Only once: coming back from the player shows the details.
        if (resumeWatching) {
            // Cleared before playMovie, so a reload during the same instance does not open the
            // player a second time.
            resumeWatching = false
            contentActionHelper.playMovie(storedMovie)
        }
    }

    /**
     * Maps each file ID of the response to the server health sent with it.
     */
    fun collectServerHealth(movieDTO: MovieDTO): Map<Int, List<ServerHealthDetail>> {
        // A null file list gives an empty map. If two files share a fileID, associate keeps the
        // later one; files 5, 5, 7 yield entries for 5 (second file) and 7.
        return movieDTO.movieFiles.orEmpty()
            .map { ContentResolution.fromJSON(it) }
            .associate { it.fileID to it.serverDetails }
    }

    /**
     * Posts through runOnUiThread, so callers on any thread can raise a toast.
     */
    fun showToast(message: String) {
        runOnUiThread {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun renderContent(it: PaddingValues) {
        // The inner Scaffold applies the base activity's padding and then its own bar padding. The
        // title stays empty until the movie is loaded.
        Scaffold(
            modifier = Modifier.padding(it),
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = if (isMovieLoaded.value) movie.movieName else "",
                            color = TextPrimary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleLarge
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = { finish() }) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Back",
                                tint = TextPrimary
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Primary)
                )
            },
            containerColor = Primary
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Primary)
                    .padding(paddingValues)
            ) {
                // Order matters: loading is checked before isMovieLoaded, because isMovieLoaded is
                // still false while the fetch runs.
                when {
                    isLoading.value -> CircularProgressIndicator(
                        color = ElneViaRed,
                        modifier = Modifier.align(Alignment.Center)
                    )
                    !isMovieLoaded.value -> Text(
                        text = "Movie not found.",
                        color = TextPrimary,
                        modifier = Modifier.align(Alignment.Center)
                    )
                    else -> MovieContent()
                }
            }
        }
    }

    @Composable
    private fun MovieContent() {
        // collectAsState recomposes MovieContent whenever the stored download state changes.
        val downloadState = downloadStateFlow.collectAsState().value
        // A download that is neither finished, failed nor cancelled still has a live progress flow.
        val activeDownloadId = downloadState
            ?.takeIf { it.downloadStatus !in listOf("COMPLETED", "FAILED", "CANCELLED") }
            ?.downloadID?.toInt()
        // remember keeps the progress flow holder across recompositions. MovieDownloadFlowUpdate
        // fills it for the current download id.
        val downloadFlow = remember { mutableStateOf<StateFlow<DownloadProgress>?>(null) }
        // The effect restarts whenever activeDownloadId changes, cancelling the previous run. When
        // a download turns COMPLETED, the id becomes null and the effect runs again with null.
        LaunchedEffect(activeDownloadId) {
            MovieDownloadFlowUpdate(activeDownloadId, downloadFlow)
        }

        // The grid has three fixed columns. The thumbnail, details and more-info items take their
        // spans from helper functions.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(8.dp)
        ) {
            // Each item builder gets this screen so it can call back into its render functions.
            item(span = { ContentScreenThumbnailSpan()(this) }) {
                with(ContentScreenThumbnailItem(this@MovieDetailsScreen)) { invoke() }
            }
            item(span = { ContentScreenDetailsSpan()(this) }) {
                with(ContentScreenDetailsItem(this@MovieDetailsScreen)) { invoke() }
            }
            item(span = { ContentScreenMoreInfoSpan()(this) }) {
                with(ContentScreenMoreInfoItem(this@MovieDetailsScreen, similarMovies)) { invoke() }
            }
            // For the first segment, the similar movies are added as cells of this grid, so they
            // scroll with the details. The other segments draw inside MoreInfoSection.
            if (moreInfoSelectedIndex.intValue == 0) {
                MoreLikeThisGridContent(this@MovieDetailsScreen, similarMovies)
            }
        }

        // The dialog gets the movie's files with the latest server health attached, and the
        // location currently selected. Choosing a file closes the dialog before the download is
        // queued.
        if (showDownloadDialog.value) {
            UnifiedDownloadSelectionDialog(
                content = DownloadableContent.MovieContent(movie, filesWithServerHealth()),
                selectedDownloadLocation = selectedDownloadLocation.value,
                onDismiss = { showDownloadDialog.value = false },
                onDownload = { file, location ->
                    showDownloadDialog.value = false
                    startMovieDownload(file, location)
                },
                onDownloadLocationChanged = { selectedDownloadLocation.value = it },
                onSelectDirectory = {
                    if (isOpenDocumentTreeAvailable()) {
                        // A null start location opens the picker at its own default folder.
                        directoryPicker.launch(null)
                    } else {
                        showToast(getString(R.string.document_picker_not_available))
                    }
                },
                adBannerScript = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(Prefs.MOVIE_BANNER_AD, null)
            )
        }

        // One onDismiss lambda serves both the outside tap and the card content's own close
        // action.
        if (showManageDownloadDialog.value) {
            val onDismiss = { showManageDownloadDialog.value = false }
            Dialog(onDismissRequest = onDismiss) {
                Card(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = ElneViaBlack)
                ) {
                    // The card content gets the state snapshot, the active id and the progress
                    // holder collected above. It draws inside the Card's ColumnScope through
                    // invoke(this).
                    MovieDownloadManageCardContent(
                        this@MovieDetailsScreen,
                        downloadState,
                        activeDownloadId,
                        downloadFlow,
                        onDismiss
                    ).invoke(this)
                }
            }
        }

        // The flag is cleared before removeMovieDownload, so the dialog closes at once while the
        // removal runs on the IO dispatcher.
        if (showConfirmDownloadRemovalDialog.value) {
            AlertDialog(
                onDismissRequest = { showConfirmDownloadRemovalDialog.value = false },
                title = { Text(stringResource(R.string.removeDownloadLabel)) },
                text = { Text(stringResource(R.string.confirmMovieDownloadRemovalLabel)) },
                confirmButton = {
                    TextButton(onClick = {
                        showConfirmDownloadRemovalDialog.value = false
                        removeMovieDownload()
                    }) { Text(stringResource(R.string.removeLabel)) }
                },
                dismissButton = {
                    TextButton(onClick = { showConfirmDownloadRemovalDialog.value = false }) {
                        Text(stringResource(R.string.cancelLabel))
                    }
                },
                containerColor = ElneViaBlack,
                titleContentColor = ElneViaWhite,
                textContentColor = ElneViaLightGray
            )
        }
    }

    /**
     * The poster is 200dp wide, and the 2:3 ratio makes it 300dp tall, centred in a full-width
     * box.
     */
    @Composable
    fun renderMovieThumbnail(movie: Movie) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            RendererUtility.renderMovieImage(
                movie.movieImage,
                movie.movieName,
                Modifier
                    .width(200.dp)
                    .aspectRatio(2f / 3f)
            )
        }
    }

    @Composable
    fun renderMovieDetails(movie: Movie) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = movie.movieName,
                style = MaterialTheme.typography.headlineSmall,
                color = ElneViaWhite,
                fontWeight = FontWeight.Bold
            )
            // Only a positive movieDate gets a year; 0 and negatives show "Unknown". The value
            // goes to Date as epoch milliseconds and is formatted in the device locale.
            val year = if (movie.movieDate > 0) {
                SimpleDateFormat("yyyy", Locale.getDefault()).format(Date(movie.movieDate))
            } else "Unknown"
            Text(
                text = "$year • Runtime: ${movie.movieRuntime} • IMDb: ${movie.imdbRating} (${movie.imdbVotes} votes)",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaLightGray
            )

            // A second collection of the same flow, so this composable recomposes on its own when
            // the status changes.
            val downloadStatus = downloadStateFlow.collectAsState().value?.downloadStatus
            ActionButton(R.drawable.play_icon2, stringResource(R.string.playMovieLabel)) {
                // The player takes the downloaded file itself when the download is complete.
                contentActionHelper.playMovie(movie)
            }
            // No state, or a cancelled download, offers a fresh download. Any other status opens
            // the manage dialog. QUEUED and DOWNLOADING both fall to the downloading label.
            when (downloadStatus) {
                null, "CANCELLED" -> ActionButton(R.drawable.download_icon, stringResource(R.string.downloadLabel)) {
                    initiateDownloadFlow()
                }
                else -> ActionButton(
                    R.drawable.download_icon,
                    stringResource(
                        when (downloadStatus) {
                            "COMPLETED" -> R.string.downloadCompleteLabel
                            "FAILED" -> R.string.downloadFailedLabel
                            "PAUSED" -> R.string.downloadPausedLabel
                            else -> R.string.downloadingMovieLabel
                        }
                    )
                ) {
                    showManageDownloadDialog.value = true
                }
            }
            // The two equal weights split the row in half between the like button and the
            // watch-later button.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Box(Modifier.weight(1f)) {
                    if (isLiked.value) {
                        ActionButton(R.drawable.remove_like_icon, stringResource(R.string.removeLikeLabel)) { onLikeClicked() }
                    } else {
                        ActionButton(R.drawable.like_icon, stringResource(R.string.likeLabel)) { onLikeClicked() }
                    }
                }
                Box(Modifier.weight(1f)) {
                    if (isMarkedForWatchLater.value) {
                        ActionButton(R.drawable.remove_from_watch_later_icon, stringResource(R.string.removeFromWatchLaterLabel)) { onWatchLaterClicked() }
                    } else {
                        ActionButton(R.drawable.watch_later_icon, stringResource(R.string.watchLaterLabel)) { onWatchLaterClicked() }
                    }
                }
            }

            // A null or blank plot adds no text at all.
            movie.moviePlot?.takeIf { it.isNotBlank() }?.let { plot ->
                Text(text = plot, style = MaterialTheme.typography.bodyMedium, color = ElneViaWhite.copy(alpha = 0.9f))
            }
            // The option strings given here must match the cases in navigateToSearchScreen. Genres
            // and tags are already lists; cast and director are comma-separated text.
            GenreAndTagList(splitNames(movie.movieStarCast), stringResource(R.string.starringLabel), "By StarCast")
            GenreAndTagList(splitNames(movie.movieDirector), "Director", "By Director")
            GenreAndTagList(movie.movieGenres.toList(), "Genres", "By Genre")
            GenreAndTagList(movie.movieTags.toList(), "Tags", "By Tags")
        }
    }

    @Composable
    private fun ActionButton(icon: Int, text: String, onClick: () -> Unit) {
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = ActionButtonBackground),
            content = { ActionButtonContent(icon, text)(this) }
        )
    }

    /**
     * Splits on commas, trims each part and drops empty parts. "A, B,, " gives [A, B], and null
     * gives an empty list.
     */
    private fun splitNames(names: String?): List<String> =
        names?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    /**
     * One labelled row of chips; more than three items add a "View All" entry that opens the full
     * list in a dialog. A tap on a chip opens the movies for that item.
     */
    @Composable
    private fun GenreAndTagList(listItems: List<String>, title: String, searchOption: String) {
        // An empty list returns before any state or layout, so the label row is not drawn.
        if (listItems.isEmpty()) return
        val showDialog = remember { mutableStateOf(false) }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "$title: ",
                style = MaterialTheme.typography.bodyMedium.copy(color = ElneViaLightGray, fontWeight = FontWeight.Bold)
            )
            // The row builder gets the visible count, whether a "View All" entry is needed, and
            // the dialog flag it sets. This screen is passed both as the item renderer and as the
            // navigation context.
            LazyRow(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                content = GenreAndTagListRowContent(
                    listItems,
                    3,
                    listItems.size > 3,
                    this@MovieDetailsScreen,
                    searchOption,
                    this@MovieDetailsScreen,
                    showDialog
                )
            )
        }
        // The dialog lists every item. A tap navigates through navigateToSearchScreen and closes
        // the dialog through the same dismiss lambda.
        if (showDialog.value) {
            AlertDialog(
                onDismissRequest = GenreAndTagListDismiss(showDialog),
                confirmButton = {
                    TextButton(onClick = GenreAndTagListDismiss(showDialog)) { Text("Close") }
                },
                title = { Text(title) },
                text = {
                    LazyColumn(
                        content = MovieDetailsListItems(
                            listItems,
                            ::navigateToSearchScreen,
                            searchOption,
                            GenreAndTagListDismiss(showDialog)
                        )
                    )
                },
                containerColor = ElneViaBlack,
                titleContentColor = ElneViaWhite
            )
        }
    }

    /**
     * "isLast" is true when another entry follows this one in the row, so it gets a separator.
     */
    @Composable
    fun GenreAndTagListItem(item: String, isLast: Boolean, searchOption: String, context: MovieDetailsScreen) {
        // Only the text is clickable; the separator after it takes no taps.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = item,
                modifier = Modifier.clickable(onClick = GenreAndTagListItemClick(searchOption, context, item)),
                style = MaterialTheme.typography.bodyMedium.copy(color = ElneViaLightGray),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The ", " separator is drawn only when isLast is true.
            if (isLast) {
                Text(text = ", ", style = MaterialTheme.typography.bodyMedium.copy(color = ElneViaLightGray))
            }
        }
    }

    /**
     * Genres open GenreMoviesScreen, cast and director PersonMoviesScreen, tags the movie search
     * results.
     */
    fun navigateToSearchScreen(item: String, searchOption: String) {
        // "By Genre" opens the genre screen and cast or director the person screen. Any other
        // option, such as "By Tags", becomes an extra named SEARCH_BY_PREFIX followed by the
        // option text.
        val intent = when (searchOption) {
            "By Genre" -> Intent(this, GenreMoviesScreen::class.java)
                .putExtra(IntentConstants.GENRE_NAME, item)
                .putExtra(IntentConstants.MOVIE_CATEGORY, movie.movieCategory)
            "By StarCast", "By Director" -> Intent(this, PersonMoviesScreen::class.java)
                .putExtra(IntentConstants.PERSON_NAME, item)
                .putExtra(IntentConstants.PERSON_CATEGORY, searchOption)
            else -> Intent(this, SearchResultsScreenMovies::class.java)
                .putExtra(IntentConstants.SEARCH_BY_PREFIX + searchOption, item)
                .putExtra(IntentConstants.MOVIE_CATEGORY, movie.movieCategory)
        }
        // The target opens on top of this screen, so back returns here.
        startActivity(intent)
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun MoreInfoSection(movie: Movie, similarMovies: List<Movie>) {
        val segments = listOf(stringResource(R.string.moreLikeThisLabel), "Reviews", "Plot", "Synopsis")
        // Screen width minus 32dp is split across the four segments. A 392dp screen gives (392 −
        // 32) / 4 = 90dp per button.
        val buttonWidth = (LocalConfiguration.current.screenWidthDp.dp - 32.dp) / segments.size
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The buttons write to moreInfoSelectedIndex, which the grid also reads to decide
            // whether to add the similar-movie cells.
            SingleChoiceSegmentedButtonRow {
                MoreInfoSegmentButtons(segments, buttonWidth, moreInfoSelectedIndex)
            }
            // At index 0 with similar movies present, nothing is drawn here because the grid adds
            // them. The other indexes load their content through imdbDataManager.
            when (moreInfoSelectedIndex.intValue) {
                0 -> if (similarMovies.isEmpty()) {
                    Text(text = "No similar movies found.", color = ElneViaLightGray, style = MaterialTheme.typography.bodyMedium)
                }
                1 -> ReviewsContent(movie.movieID, imdbDataManager)
                2 -> PlotSummaryContent(movie.movieID, imdbDataManager)
                else -> SynopsisContent(movie.movieID, imdbDataManager)
            }
        }
    }

    @Composable
    fun renderSimilarMovieThumbnail(similarMovie: Movie) {
        // A tap opens another MovieDetailsScreen on top of this one, so back returns to the
        // current movie.
        Card(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clickable {
                    startActivity(
                        Intent(this, MovieDetailsScreen::class.java)
                            .putExtra(IntentConstants.MOVIE_ID, similarMovie.movieID)
                    )
                }
        ) {
            RendererUtility.renderMovieImage(similarMovie.movieImage, similarMovie.movieName, Modifier.fillMaxWidth())
        }
    }

    @Composable
    fun MovieDownloadProgressDetails(progress: DownloadProgress.InProgress) {
        // Reads the flow's current value without collecting it. With no download id the method
        // returns and draws nothing.
        val downloadId = downloadStateFlow.value?.downloadID?.toInt() ?: return
        UnifiedDownloadInProgressUI(
            progress = progress,
            context = this,
            onPause = { downloadedContentManager.pauseDownload(downloadId) },
            onCancel = { downloadedContentManager.cancelDownload(downloadId) }
        )
    }

    /**
     * Toggles the like. An absent like is created, saved and queued for LikeSynchronizer; an
     * existing one is deleted and queued for DeleteLikeSynchronizer. The local change comes first
     * and the server sync runs later as a WorkManager job.
     */
    private fun onLikeClicked() {
        val existingLike = likedContentManager.getLikeForMovie(movie.movieID)
        val request = if (existingLike == null) {
            val like = LikedContent.forMovie(movie.movieID)
            likedContentManager.saveLike(like)
            showToast(getString(R.string.likedMovieLabel))
            OneTimeWorkRequest.Builder(LikeSynchronizer::class.java)
                .setInputData(like.toWorkManagerData())
                .build()
        } else {
            likedContentManager.deleteLike(existingLike.likeID)
            showToast(getString(R.string.removedLikedForLabel))
            OneTimeWorkRequest.Builder(DeleteLikeSynchronizer::class.java)
                .setInputData(existingLike.toWorkManagerData())
                .build()
        }
        // The request is enqueued with no constraints set.
        WorkManager.getInstance(this).enqueue(request)
        // The like existed before the click exactly when it is now removed, so the state flips to
        // the opposite.
        isLiked.value = existingLike == null
    }

    /**
     * Works like onLikeClicked, but with watch-later entries and their two synchronizer workers.
     */
    private fun onWatchLaterClicked() {
        val existingEntry = watchLaterEntryManager.getWatchLaterEntryForMovie(movie.movieID)
        val request = if (existingEntry == null) {
            val entry = WatchLaterEntry.forMovie(movie.movieID)
            watchLaterEntryManager.saveWatchLaterEntry(entry)
            showToast(getString(R.string.addedToWatchLaterLabel))
            OneTimeWorkRequest.Builder(WatchLaterEntrySynchronizer::class.java)
                .setInputData(entry.toWorkManagerData())
                .build()
        } else {
            watchLaterEntryManager.deleteWatchLaterEntry(existingEntry.entryID)
            showToast(getString(R.string.removedFromWatchLaterLabel))
            OneTimeWorkRequest.Builder(DeleteWatchLaterEntrySynchronizer::class.java)
                .setInputData(existingEntry.toWorkManagerData())
                .build()
        }
        WorkManager.getInstance(this).enqueue(request)
        // Flips the button to match the add or the removal just made.
        isMarkedForWatchLater.value = existingEntry == null
    }

    fun initiateDownloadFlow() {
        // Hands over the dialog flag, and the helper decides when to set it.
        contentActionHelper.checkDownloadPermissions(showDownloadDialog)
    }

    /**
     * Files with no entry in latestServerHealth keep their current serverDetails. With a map
     * holding only file 5, file 6 is left as it was.
     */
    private fun filesWithServerHealth(): List<ContentResolution> =
        movie.movieFiles.map { file ->
            file.apply { serverDetails = latestServerHealth[fileID] ?: serverDetails }
        }

    /**
     * The empty callbacks leave the screen to react through downloadStateFlow.
     */
    private fun startMovieDownload(file: ContentResolution, location: DownloadLocation) {
        downloadOrchestrator.enqueueMovieDownload(
            movie,
            file,
            location,
            onSuccess = { },
            onFailure = { _, _, _ -> }
        )
    }

    /**
     * Retries with the location currently selected. A failure with no message shows "Retry
     * failed."
     */
    fun retryMovieDownloadSameSettings() {
        lifecycleScope.launch {
            downloadOrchestrator.retryMovieDownload(movie, selectedDownloadLocation.value)
                .onFailure { error -> showToast(error.message ?: "Retry failed.") }
        }
    }

    fun deleteFailedDownload() {
        removeMovieDownload()
    }

    /**
     * The id is read on the calling thread before the coroutine starts.
     */
    private fun removeMovieDownload() {
        val movieId = movie.movieID
        // The removal runs on Dispatchers.IO inside lifecycleScope, so it is cancelled if the
        // activity is destroyed first.
        lifecycleScope.launch(Dispatchers.IO) {
            downloadedContentManager.removeDownloadForMovie(movieId)
        }
    }
}
