/*
 * Runs a full-screen video player activity that plays either a movie or a series episode. It uses
 * a completed local download when one exists and otherwise streams the chosen quality. onCreate
 * reads the IDs from the intent and launches loadMovieContent or loadEpisodeContent. These fill
 * playbackPosition, movie or episode, and the download flag on the IO dispatcher, then call
 * setContent with RenderContentPlayer. RenderContentPlayer builds the Compose state holders and
 * the ExoPlayer, collects the download-state flow, and calls setupMediaSource once that flow first
 * emits and again when the download completes. Because the activity is registered as the
 * Player.Listener, onEvents writes position, duration, buffering and play/pause changes into the
 * shared state holders that ControlsOverlay reads, and progress is saved through saveWatchRecord
 * on pause, stop and destroy.
 */
package com.elnevia.movies.ui

import android.app.PictureInPictureParams
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.SurfaceView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.annotation.RequiresApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.elnevia.movies.ElneViaApplication
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.managers.EpisodeManager
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.ui.components.PlaybackUtils
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.util.ElneViaUtility
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is its own Player.Listener: RenderContentPlayer adds this instance to the player,
 * so onEvents runs for every batch of player events. Most lateinit state holders are assigned only
 * inside RenderContentPlayer. onEvents, seekTo, showControls and selectResolution therefore depend
 * on that composition having run first.
 */
@OptIn(UnstableApi::class)
class MoviePlayerScreen: ComponentActivity(), Player.Listener {
    internal lateinit var watchRecordManager: WatchRecordManager
    private lateinit var downloadedContentManager: DownloadedContentManager
    internal lateinit var downloadStateManager: DownloadStateManager
    internal lateinit var episodeManager: EpisodeManager

    // offline playback state value
    private var isContentDownloaded = false

    /**
     * Guards the analytics call in onEvents so it fires once per loaded source. It also gates the
     * player.play() call made on the first STATE_READY. selectResolution clears it so that a
     * quality switch logs again.
     */
    private var isStreamEventLogged = false

    /**
     * Assigned inside RenderContentPlayer through remember. saveWatchRecord checks isInitialized
     * because onStop can arrive before content has loaded.
     */
    lateinit var player: ExoPlayer

    /**
     * Non-null only while the user drags the slider. It holds seconds, like durationValue, and
     * overrides the displayed position until onValueChangeFinished seeks to it and clears it.
     */
    internal var sliderDraggedValue: Float? by mutableStateOf(null)
    /**
     * While this is true, both the one-second ticker and onEvents stop writing durationValue, so
     * player progress does not overwrite a drag in progress.
     */
    internal var isUserDragging by mutableStateOf(false)

    /**
     * Current position in whole seconds. currentPosition / 1000 is integer division, so 65_999 ms
     * becomes 65f.
     */
    private lateinit var durationValue: MutableFloatState
    /**
     * Upper bound of the slider, in seconds, set in onEvents on STATE_READY. It stays 0f while the
     * duration is unknown, which gives a slider range of 0f..0f.
     */
    private lateinit var maxDurationValue: MutableFloatState
    internal lateinit var durationLabel: MutableState<String>
    private lateinit var totalDurationLabel: MutableState<String>
    /**
     * Set to player.playWhenReady whenever that flag changes in onEvents.
     */
    lateinit var keepScreenOnValue: MutableState<Boolean>
    private lateinit var showControls: MutableState<Boolean>
    /**
     * Holds a drawable resource ID. It starts as play_icon and flips to pause_icon whenever
     * playWhenReady becomes true.
     */
    internal lateinit var playOrPauseIcon: MutableState<Int>
    private lateinit var showBufferingBar: MutableState<Boolean>
    /**
     * Holds a file format string that is compared case-insensitively against
     * ContentResolution.format, not a numeric resolution.
     */
    lateinit var selectedQuality: MutableState<String>

    lateinit var snackBarHostState: SnackbarHostState

    /**
     * Set by the AndroidView factory when the video surface is created.
     */
    internal var surfaceView: SurfaceView? = null

    /**
     * The composition's coroutine scope from rememberCoroutineScope. Work launched here, such as
     * the hide-controls timer, the snackbars and quality switches, is cancelled when
     * RenderContentPlayer leaves composition.
     */
    internal lateinit var scope: CoroutineScope

    // region: - Playback State
    var playbackPosition = 0L
    /**
     * 0 means the extra is absent, since getIntExtra defaults to 0. onCreate rejects the intent
     * only when both IDs are 0.
     */
    var movieID: Int = 0
    /**
     * Any value above 0 selects EPISODE mode, even when movie.id is also present.
     */
    var episodeID: Int = 0

    /**
     * Set only by loadMovieContent, so in EPISODE mode it stays uninitialized. Every read of it in
     * this class sits inside a ContentType.MOVIE branch.
     */
    internal lateinit var movie: Movie
    internal var episode: Episode? = null
    /**
     * Can be narrowed to a single file in loadEpisodeContent when the intent names both a fileID
     * and a fileFormat.
     */
    internal var episodeFiles: List<ContentResolution> = emptyList()

    internal var contentType: ContentType = ContentType.MOVIE

    enum class ContentType { MOVIE, EPISODE }

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize managers
        watchRecordManager = WatchRecordManager(this)
        downloadedContentManager = DownloadedContentManager(this)
        val app = application as ElneViaApplication
        // Comes from the Application instance rather than being constructed for this screen, so
        // the download-state flows collected in RenderContentPlayer come from the application's
        // manager.
        downloadStateManager = app.downloadStateManager
        episodeManager = EpisodeManager(this)

        // Extract IDs from intent
        movieID = intent.getIntExtra("movie.id", 0)
        // Missing extras read as 0. For example, movie.id=12 with no episode.id gives MOVIE mode
        // for movie 12.
        episodeID = intent.getIntExtra("episode.id", 0)

        // Determine content type
        contentType = if (episodeID > 0) ContentType.EPISODE else ContentType.MOVIE


        // Validate IDs
        if (movieID == 0 && episodeID == 0) {
            // Returning right after finish() keeps the loaders and setContent from running for an
            // intent that carries no usable ID.
            showToast("Invalid content ID")
            finish()
            return
        }

        // Load content based on type
        lifecycleScope.launch {
            // lifecycleScope ties the loading coroutine to this activity, so it is cancelled if
            // the activity is destroyed before loading finishes.
            when (contentType) {
                ContentType.MOVIE -> loadMovieContent()
                ContentType.EPISODE -> loadEpisodeContent()
            }
        }
    }

    /**
     * Runs on lifecycleScope's main dispatcher and switches to IO for each lookup. The watch
     * record only seeds playbackPosition; a null record leaves it at 0. If loadMovie returns null,
     * the function returns before setContent, so no player UI is set and movie stays
     * uninitialized.
     */
    internal suspend fun loadMovieContent() {
        // Load watch record
        withContext(Dispatchers.IO) {
            loadMovieRecord()
        }?.also { watchRecord ->
            playbackPosition = watchRecord.watchPosition
        }

        // Load movie data
        val loadedMovie = withContext(Dispatchers.IO) {
            loadMovie()
        } ?: return

        // Must be assigned before setContent, because RenderContentPlayer reads movie to pick the
        // default quality.
        movie = loadedMovie

        // Check download status
        isContentDownloaded = withContext(Dispatchers.IO) {
            // This first value is later overwritten on each emission of the download-state flow
            // collected in RenderContentPlayer.
            isMovieDownloadCompleted()
        }

        Log.d(TAG("loadMovieContent"), "Movie: ${movie.movieName}, Downloaded: $isContentDownloaded")

        // Show the player UI
        withContext(Dispatchers.Main) {
            // Switches to the main dispatcher so that setContent runs on the main thread.
            setContent { RenderContentPlayer() }
        }
    }

    /**
     * Follows the same sequence as loadMovieContent with two extra steps. It copies the episode's
     * files into episodeFiles, and it can narrow them to the single file named in the intent. A
     * null episode lookup returns without setting any UI.
     */
    internal suspend fun loadEpisodeContent() {
        // Load watch record
        withContext(Dispatchers.IO) {
            loadEpisodeWatchRecord()
        }?.also { watchRecord ->
            playbackPosition = watchRecord.watchPosition
        }

        // Load episode data
        val loadedEpisode = withContext(Dispatchers.IO) {
            EpisodeLookup(this@MoviePlayerScreen)()
        } ?: return

        episode = loadedEpisode

        // Check download status
        isContentDownloaded = withContext(Dispatchers.IO) {
            isEpisodeDownloadCompleted()
        }

        // Load episode files from Realm
        episodeFiles = episode?.episodeFiles?.toList() ?: emptyList()

        Log.d(TAG("loadEpisodeContent"), "Episode: ${episode?.episodeName}, Downloaded: $isContentDownloaded, Files: ${episodeFiles.size}")

        // With no files and no completed download, the UI is still set so that setupMediaSource
        // can report "No files available". The intent's file filter is skipped because there is
        // nothing to match.
        if (episodeFiles.isEmpty() && !isContentDownloaded) {
            Log.e(TAG("loadEpisodeContent"), "No episode files found in Realm for episodeID: $episodeID. SeriesDetailsScreen should have fetched and saved them.")

            // The player still handles the empty state
            withContext(Dispatchers.Main) {
                setContent { RenderContentPlayer() }
            }
            return
        }

        // Logs each file's format, quality and number of stream links, with "Unknown" standing in
        // for a null quality.
        episodeFiles.forEach { file ->
            val quality = file.quality ?: "Unknown"
            val stripInfo = file.streamLinks.size
            Log.d(TAG("loadEpisodeContent"), "File: ${file.format}, Quality: $quality, StreamLinks: $stripInfo links")
        }

        // Extract episode format/quality filter from intent if provided
        val episodeFileID = intent.getIntExtra("fileID", 0)
        val episodeFileFormat = intent.getStringExtra("fileFormat")
        
        // Filter to only the requested format if provided
        if (episodeFileID > 0 && !episodeFileFormat.isNullOrEmpty()) {
            // Both fileID and format must match. With fileID=7 and format "MP4", a file with ID 7
            // and format "mp4" matches, but a file with ID 7 and format "mkv" does not.
            val matchedFile = episodeFiles.firstOrNull { 
                it.fileID == episodeFileID && it.format.equals(episodeFileFormat, ignoreCase = true) 
            }
            if (matchedFile != null) {
                // Narrowing to one file also limits the default quality and the quality dropdown
                // to that single format.
                episodeFiles = listOf(matchedFile)
                Log.d(TAG("loadEpisodeContent"), "Filtered to specific file: ${matchedFile.format} with ${matchedFile.streamLinks.size} stream links")
            } else {
                // When nothing matches, episodeFiles keeps every file, and playback picks among
                // them by the default quality.
                Log.w(TAG("loadEpisodeContent"), "Requested file not found (ID: $episodeFileID, Format: $episodeFileFormat), using all available files")
            }
        }

        // Show the player UI
        withContext(Dispatchers.Main) {
            setContent { RenderContentPlayer() }
        }
    }

    /**
     * Saves progress when the activity stops. saveWatchRecord ignores the call if the player was
     * never created.
     */
    override fun onStop() {
        super.onStop()
        // Save watch progress
        saveWatchRecord()
    }

    /**
     * Each remember below runs once for this composition. The results are stored in activity
     * fields so that non-composable callbacks such as onEvents can update them. On recomposition
     * the fields are reassigned the same remembered objects.
     */
    @Composable
    fun RenderContentPlayer() {
        snackBarHostState = remember { SnackbarHostState() }
        scope = rememberCoroutineScope()

        playOrPauseIcon = remember { mutableIntStateOf(com.elnevia.movies.R.drawable.play_icon) }
        showControls = remember { mutableStateOf(false) }
        keepScreenOnValue = remember { mutableStateOf(true) }
        showBufferingBar = remember { mutableStateOf(false) }
        durationValue = remember { mutableFloatStateOf(0f) }
        maxDurationValue = remember { mutableFloatStateOf(0f) }
        durationLabel = remember { mutableStateOf("") }
        totalDurationLabel = remember { mutableStateOf("") }
        // Chosen once, on first composition. For an episode with no files it falls back to the
        // format "mkv"; setupMediaSource returns early on an empty list before reading it.
        selectedQuality = remember {
            mutableStateOf(
                when (contentType) {
                    ContentType.MOVIE -> PlaybackUtils.getDefaultMovieQuality(movie)
                    ContentType.EPISODE -> if (episodeFiles.isNotEmpty()) {
                        PlaybackUtils.getDefaultEpisodeQuality(episodeFiles)
                    } else {
                        "mkv"
                    }
                }
            )
        }

        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        var downloadState by remember { mutableStateOf<DownloadState?>(null) }
        // Turns true on the flow's first emission, including a null one, so media setup waits for
        // the download state before deciding between a local file and a stream.
        var isContentReady by remember { mutableStateOf(false) }

        // remember keeps the same ExoPlayer across recompositions. Because it is built inside
        // composition, it exists only once setContent has run.
        player = remember {
            buildBasicPlayer().also {
                it.addListener(this@MoviePlayerScreen)
            }
        }

        // Keyed on both IDs. collectLatest keeps collecting for as long as this composition lives,
        // and it updates downloadState and isContentDownloaded on every emission.
        LaunchedEffect(movieID, episodeID) {
            // load and check for downloaded state
            (if (contentType == ContentType.EPISODE) downloadStateManager.getEpisodeDownloadStateFlow(episodeID)
            else downloadStateManager.getMovieDownloadStateFlow(movieID)).collectLatest { currentDownloadState ->
                downloadState = currentDownloadState
                // Counts as downloaded only when the status is exactly "COMPLETED" and a non-empty
                // path is present.
                isContentDownloaded = currentDownloadState != null &&
                        currentDownloadState.downloadStatus == "COMPLETED" &&
                        !currentDownloadState.downloadPath.isNullOrEmpty()
                isContentReady = true
            }
        }

        // This reruns when the download completes, so finishing a download while the screen is
        // open swaps in the local file.
        LaunchedEffect(isContentReady, downloadState?.downloadStatus == "COMPLETED") {
            // The second key is true only for the COMPLETED status. A change from downloading to
            // completed reruns the setup, while changes between other statuses do not.
            if (isContentReady) {
                // Captures the current position before swapping sources so that the new source
                // resumes there. On the first run mediaItemCount is 0, so the loaded watch
                // position is kept.
                if (player.mediaItemCount > 0) playbackPosition = player.currentPosition
                setupMediaSource(player, downloadState)
                // Starts playback right away only when resuming past 0. A fresh start waits for
                // onEvents, which calls play() on the first STATE_READY.
                if (player.currentPosition > 0) {
                    player.play()
                }
            }
        }

        // keep the progress moving during steady playback
        LaunchedEffect(player) {
            // Refreshes the position once per second while playing, because onEvents runs only
            // when the player reports events and steady playback reports few. The loop ends when
            // the effect is cancelled as the composition leaves.
            while (true) {
                if (player.isPlaying && !isUserDragging) {
                    // Uses the same integer-second conversion as onEvents, so the ticker and the
                    // listener agree on the slider value.
                    durationValue.floatValue = (player.currentPosition / 1000).toFloat()
                    durationLabel.value = ElneViaUtility.getDurationString(player.currentPosition)
                }
                delay(1000)
            }
        }

        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    // Pausing records the position so that ON_RESUME can seek back to it, and then
                    // saves progress.
                    Lifecycle.Event.ON_PAUSE -> {
                        player.pause()
                        playbackPosition = player.currentPosition
                        saveWatchRecord()
                    }
                    Lifecycle.Event.ON_RESUME -> {
                        // A newly added observer receives catch-up events up to the current
                        // lifecycle state. This branch can therefore run right after composition,
                        // seeking to the loaded playbackPosition and calling play().
                        player.seekTo(playbackPosition)
                        player.play()
                    }
                    // Saves progress before releasing, because saveWatchRecord reads duration and
                    // position from the player.
                    Lifecycle.Event.ON_DESTROY -> {
                        saveWatchRecord()
                        player.release()
                    }
                    else -> {

                    }
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Removing the observer stops lifecycle callbacks from reaching a disposed
            // composition, and the player is released at the same time.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
                // Ensure player is released if destroyed without lifecycle event
                player.release()
            }
        }

        Box(modifier = Modifier.fillMaxSize()) {
            SnackbarHost(hostState = snackBarHostState)

            // The factory runs once, creating the SurfaceView and attaching the player's video
            // output to it. A tap anywhere on the video calls onSurfaceClicked.
            AndroidView(
                factory = { context ->
                    SurfaceView(context).apply {
                        surfaceView = this
                        player.setVideoSurfaceView(this)
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onSurfaceClicked() }
                    .align(alignment = Alignment.Center),
            )

            // The overlay is shown only while showControls is true. onSurfaceClicked's timer and
            // onEvents set it back to false.
            if (showControls.value) {
                ControlsOverlay()
            }

            // Driven by both STATE_BUFFERING and EVENT_IS_LOADING_CHANGED in onEvents.
            if (showBufferingBar.value) {
                CircularProgressIndicator(
                    trackColor = Primary,
                    color = ElneViaWhite,
                    modifier = Modifier
                        .width(56.dp)
                        .align(Alignment.Center)
                )
            }
        }
    }

    /**
     * The BoxScope receiver lets each control align itself inside the player Box. All values come
     * from the activity's state holders, so the overlay recomposes when onEvents changes them.
     */
    @Composable
    private fun BoxScope.ControlsOverlay()
    {
        var isDropdownMenuOpen by remember { mutableStateOf(false) }
        // For an episode the title reads like "S2E5 - Name"; a null episode shows just "Episode".
        val contentTitle = when (contentType) {
            ContentType.MOVIE -> movie.movieName
            ContentType.EPISODE -> episode?.let { ep ->
                "S${ep.seasonNumber}E${ep.episodeNumber} - ${ep.episodeName}"
            } ?: "Episode"
        }

        Text(
            text = contentTitle,
            color = ElneViaWhite,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 10.dp)
        )

        // zIndex 10 places these buttons above the clickable video surface, so a tap reaches the
        // button instead of onSurfaceClicked.
        IconButton(
            onClick = { onPlayOrPauseClicked() },
            modifier = Modifier
                .align(alignment = Alignment.Center)
                .zIndex(10f)
        ) {
            Icon(
                painter = painterResource(id = playOrPauseIcon.value),
                contentDescription = null
            )
        }

        // An end padding of 130dp shifts this centered button to the left of the play button.
        IconButton(
            onClick = { onRewind() },
            modifier = Modifier
                .align(alignment = Alignment.Center)
                .padding(0.dp, 0.dp, 130.dp, 0.dp)
                .zIndex(10f)
        ) {
        }

        // A start padding of 130dp shifts this centered button to the right of the play button.
        IconButton(
            onClick = { onFastForward() },
            modifier = Modifier
                .align(alignment = Alignment.Center)
                .padding(130.dp, 0.dp, 0.dp, 0.dp)
                .zIndex(10f)
        ) {
        }

        // The picture-in-picture button is shown only when ElneViaUtility.isPIPModeAvailable
        // returns true for this activity.
        if (ElneViaUtility.isPIPModeAvailable(this@MoviePlayerScreen)) {
            IconButton(
                onClick = { enterPipMode() },
                modifier = Modifier
                    .align(alignment = Alignment.TopEnd)
                    .padding(0.dp, 10.dp, 10.dp, 0.dp)
                    .zIndex(10f)
            ) {
            }
        }

        // slider shows player progress
        val sliderPosition = sliderDraggedValue ?: durationValue.floatValue
        // Both the value and the range are in seconds. onValueChange only records the drag; the
        // seek happens once, in onValueChangeFinished.
        Slider(
            value = sliderPosition,
            onValueChange = { newValue ->
                isUserDragging = true
                sliderDraggedValue = newValue
            },
            valueRange = 0f..maxDurationValue.floatValue,
            colors = SliderDefaults.colors(
                thumbColor = ElneViaWhite,
                activeTickColor = ElneViaWhite,
                inactiveTrackColor = ElneViaGray
            ),
            onValueChangeFinished = {
                sliderDraggedValue?.let { seekTo(it) }
                sliderDraggedValue = null
                isUserDragging = false
            },
            modifier = Modifier
                .align(alignment = Alignment.BottomCenter)
                .padding(30.dp, 0.dp, 30.dp, 70.dp)
        )

        // Elapsed time, written by the ticker and by onEvents.
        Text(
            text = durationLabel.value,
            color = ElneViaWhite,
            modifier = Modifier
                .align(alignment = Alignment.BottomStart)
                .padding(10.dp, 0.dp, 0.dp, 50.dp)
        )

        // Total time, written only on STATE_READY in onEvents.
        Text(
            text = totalDurationLabel.value,
            color = ElneViaWhite,
            modifier = Modifier
                .align(alignment = Alignment.BottomEnd)
                .padding(0.dp, 0.dp, 10.dp, 50.dp)
        )

        // The quality picker is hidden for downloaded content, which matches selectResolution's
        // early return during local playback.
        if(!isContentDownloaded) {
            IconButton(
                onClick = { isDropdownMenuOpen = true },
                modifier = Modifier
                    .align(alignment = Alignment.BottomEnd)
                    .padding(0.dp, 0.dp, 10.dp, 5.dp)
                    .zIndex(10f)
            ) {
            }

            // The negative offset moves the menu up and to the left of its anchor.
            DropdownMenu(
                expanded = isDropdownMenuOpen,
                offset = DpOffset((-20).dp, (-20).dp),
                onDismissRequest = { isDropdownMenuOpen = false },
            ) {
                // Uses the same file list as setupMediaSource, so for an episode a filtered intent
                // leaves a single entry.
                val availableFiles = when (contentType) {
                    ContentType.MOVIE -> movie.movieFiles
                    ContentType.EPISODE -> episodeFiles
                }
                // One item per file, labelled with its format. Two files with the same format
                // appear twice, and picking either calls selectResolution with that format.
                availableFiles.forEach { file ->
                    DropdownMenuItem(
                        text = { Text(text = file.format) },
                        onClick = {
                            isDropdownMenuOpen = false
                            selectResolution(file.format)
                        }
                    )
                }
            }
        }
    }

    /**
     * EXTENSION_RENDERER_MODE_ON lets extension renderers be used when present, with the built-in
     * renderers taking priority. The progressive media source over DefaultDataSource handles both
     * local file URIs and http(s) URIs.
     */
    private fun buildBasicPlayer(): ExoPlayer {
        val renderersFactory = DefaultRenderersFactory(this).apply {
            setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
        }

        val dataSourceFactory = DefaultDataSource.Factory(this)
        val mediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)

        return ExoPlayer.Builder(this, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
    }

    /**
     * Checks for a local file first, then a stream. A COMPLETED state with a readable file plays
     * from disk at playbackPosition. Otherwise it takes the file whose format matches
     * selectedQuality, falls back to the first file, and asks PlaybackUtils for a working link.
     * Each failure shows a toast and leaves the player's current source unchanged.
     */
    internal suspend fun setupMediaSource(exoPlayer: ExoPlayer, downloadState: DownloadState?) {
        // PRIORITY: Check for downloaded content FIRST
        val downloadPath: String? = if (downloadState != null && downloadState.downloadStatus == "COMPLETED") {
            isContentDownloaded = true
            downloadState.downloadPath
        } else {
            isContentDownloaded = false
            null
        }

        if (downloadPath != null) {
            val file = File(downloadPath)
            // Checks that the file exists and is readable before handing its URI to the player, so
            // a deleted or unreadable download falls through to streaming.
            if (file.exists() && file.canRead()) {
                val mediaItem = MediaItem.fromUri(Uri.fromFile(file))
                val mediaSource = ProgressiveMediaSource.Factory(
                    DefaultDataSource.Factory(this)
                ).createMediaSource(mediaItem)

                // Player calls go through the main dispatcher because ExoPlayer must be used on
                // the thread it was built on, and here that is the main thread.
                withContext(Dispatchers.Main) {
                    // The start position is passed together with the source, so a saved position
                    // of 90_000 ms resumes at 1:30 without a separate seek.
                    exoPlayer.setMediaSource(mediaSource, playbackPosition)
                    exoPlayer.prepare()
                }

                Log.d(TAG("setupMediaSource"), "Playing downloaded file: ${file.name}")
                return
            } else {
                Log.e(TAG("setupMediaSource"), "Downloaded file not found or unreadable: $downloadPath")
                isContentDownloaded = false
                // Fall through to online streaming
            }
        }

        // Fallback to online streaming
        val availableFiles = when (contentType) {
            ContentType.MOVIE -> movie.movieFiles
            ContentType.EPISODE -> episodeFiles
        }

        val contentName = when (contentType) {
            ContentType.MOVIE -> movie.movieName
            ContentType.EPISODE -> episode?.episodeName ?: "Episode"
        }

        // An empty list with no usable download ends setup here with a toast.
        if (availableFiles.isEmpty()) {
            Log.e(TAG("setupMediaSource"), "No files available for: $contentName")
            withContext(Dispatchers.Main) {
                showToast("No files available")
            }
            return
        }

        // Get the chosen file based on quality, or fallback to first available
        val chosenFile: ContentResolution? = availableFiles.find { 
            it.format.equals(selectedQuality.value, ignoreCase = true) 
        } ?: availableFiles.firstOrNull()

        if (chosenFile == null) {
            Log.e(TAG("setupMediaSource"), "Could not find any file for: $contentName")
            withContext(Dispatchers.Main) {
                showToast("No stream available")
            }
            return
        }

        // Get the working stream link
        val streamLink = PlaybackUtils.findWorkingStreamLink(chosenFile.streamLinks.toList())
        // A null link ends setup with a toast, and whatever media item the player already had
        // stays in place.
        if (streamLink == null) {
            Log.e(TAG("setupMediaSource"), "No working stream link found for ${chosenFile.format}")
            withContext(Dispatchers.Main) {
                showToast("No working stream link")
            }
            return
        }

        val streamMediaItem = PlaybackUtils.createMediaItem(streamLink)
        withContext(Dispatchers.Main) {
            // As with the local file, the resume position is passed together with setMediaItem
            // rather than applied by a later seek.
            exoPlayer.setMediaItem(streamMediaItem, playbackPosition)
            exoPlayer.prepare()
        }

        Log.d(TAG("setupMediaSource"), "Playing online stream: $streamLink")
    }

    /**
     * Every tap launches its own five-second timer. For example, taps at 0 s and 3 s hide the
     * controls at 5 s and again at 8 s.
     */
    internal fun onSurfaceClicked()
    {
        showControls()
        // hide controls after 5 seconds
        scope.launch {
            delay(5_000)
            hideControls()
        }
    }

    /**
     * Only toggles playback. The icon changes later, in onEvents on EVENT_PLAY_WHEN_READY_CHANGED.
     */
    internal fun onPlayOrPauseClicked()
    {
        if (player.isPlaying)
            player.pause()
        else
            player.play()
    }
    
    /**
     * Clamps at zero: from 3_200 ms it seeks to 0, and from 12_000 ms it seeks to 7_000 ms.
     */
    fun onRewind()
    {
        val totalRewindAmount = (5000)
        val newPosition = player.currentPosition

        player.seekTo(if (newPosition >= totalRewindAmount) newPosition - totalRewindAmount else 0)
    }

    /**
     * Adds 5_000 ms with no upper bound in this method, so from 58_000 ms of a 60_000 ms video the
     * target is 63_000 ms.
     */
    fun onFastForward()
    {
        val totalFastForwardTime = (5000)
        val newPosition = player.currentPosition
        player.seekTo(newPosition + totalFastForwardTime)
    }

    /**
     * Takes seconds from the slider, so 83.5f becomes seekTo(83_500). durationValue is set first
     * so the slider shows the target before the next player event arrives.
     */
    fun seekTo(value: Float){
        durationValue.floatValue = value
        player.seekTo((value * 1000).toLong())
    }

    /**
     * Uses a fixed 16:9 ratio whatever the video's real dimensions are.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun enterPipMode() {
        val aspectRatio = Rational(16, 9)
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(aspectRatio).build()
        enterPictureInPictureMode(params)
    }

    // shows controls like: play/pause, rewind, forward, slider
    private fun showControls() {
        showControls.value = true
    }

    // hides controls
    fun hideControls() {
        // Called by the five-second timer and by onEvents whenever playWhenReady turns true.
        showControls.value = false
    }

    /**
     * Stores the new format, records the position, and picks the file the same way
     * setupMediaSource does: a case-insensitive format match, or else the first file. The stream
     * switch runs in scope. setMediaItem and prepare are followed by a seek back to the recorded
     * position.
     */
    fun selectResolution(quality: String)
    {
        // reset the streaming analytics logged
        isStreamEventLogged = false

        // Local files have a single source, so the quality choice does not apply to them.
        if (isContentDownloaded) {
            // playing local media, no need to change the resolution
            return
        }

        // change the resolution
        selectedQuality.value = quality
        // persist the playback position
        playbackPosition = player.currentPosition

        // play the desired resolution
        val currentFiles = when (contentType) {
            ContentType.MOVIE -> movie.movieFiles
            ContentType.EPISODE -> episodeFiles
        }
        
        val matchedFile = currentFiles.find { 
            it.format.equals(selectedQuality.value, ignoreCase = true) 
        } ?: currentFiles.firstOrNull()
        
        // Reached only when the current file list is empty.
        if (matchedFile == null) {
            Log.e(TAG("selectResolution"), "Could not find file for quality: ${selectedQuality.value}")
            showToast("Could not switch quality.")
            return
        }

        // Runs in the composition scope, so a pending switch is cancelled if the screen leaves
        // composition.
        scope.launch {
            // Switch to a working stream of the chosen file
            val streamLink = PlaybackUtils.findWorkingStreamLink(matchedFile.streamLinks.toList())
            if (streamLink == null) {
                showToast("Could not switch quality.")
                return@launch
            }
            player.setMediaItem(PlaybackUtils.createMediaItem(streamLink))
            player.prepare()
            // The seek follows prepare because setMediaItem is called here without a start
            // position.
            player.seekTo(playbackPosition)
            player.play()
        }
    }

    // region: - listener callbacks for exoplayer
    override fun onEvents(player: Player, events: Player.Events) {
        // update progress
        if ((events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED,
                Player.EVENT_PLAY_WHEN_READY_CHANGED,
                Player.EVENT_POSITION_DISCONTINUITY) || player.isPlaying) && !isUserDragging) {
            // Position updates run on state, play-when-ready and discontinuity events, or on any
            // event while playing, unless a drag is in progress. IDLE and ENDED are skipped so
            // that a reset or finished player does not overwrite the shown position.
            if (player.playbackState != Player.STATE_IDLE && player.playbackState != Player.STATE_ENDED) {
                durationValue.floatValue = (player.currentPosition/1000).toFloat()
                durationLabel.value = ElneViaUtility.getDurationString(player.currentPosition)
            }
        }

        // update the buffering status UI element when playback state's buffering state changes
        if(events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED)) {
            // Buffering shows the spinner, and READY hides it.
            when(player.playbackState) {
                Player.STATE_BUFFERING -> {
                    showBufferingBar.value = true
                }
                Player.STATE_READY -> {
                    showBufferingBar.value = false
                    // The first READY after a new source, or after selectResolution clears the
                    // flag, logs analytics once and starts playback. This is what starts a fresh
                    // video whose position is 0.
                    if(!isStreamEventLogged) {
                        // log the playback
                        when (contentType) {
                            ContentType.MOVIE -> {
                                // isContentDownloaded and selectedQuality are read at the moment
                                // of logging, so they reflect the source that just became ready.
                                PlaybackUtils.logStreamingAnalytics(
                                    this@MoviePlayerScreen,
                                    movieID,
                                    movie.movieName,
                                    "movie",
                                    isContentDownloaded,
                                    selectedQuality.value
                                )
                            }
                            ContentType.EPISODE -> {
                                // No analytics are sent for an episode when episode is null.
                                episode?.let { ep ->
                                    PlaybackUtils.logStreamingAnalytics(
                                        this@MoviePlayerScreen,
                                        episodeID,
                                        ep.episodeName,
                                        "episode",
                                        isContentDownloaded,
                                        selectedQuality.value
                                    )
                                }
                            }
                        }
                        
                        // mark as logged
                        isStreamEventLogged = true

                        // start playback
                        player.play()
                    }

                    // update max and total duration
                    if (player.duration > 0) {
                        // player.duration is C.TIME_UNSET, a negative value, while the duration is
                        // unknown, and the > 0 check catches that case. A duration of 5_400_000 ms
                        // gives a slider maximum of 5400f.
                        maxDurationValue.floatValue = (player.duration / 1000).toFloat()
                        totalDurationLabel.value = ElneViaUtility.getDurationString(player.duration)
                    } else {
                        maxDurationValue.floatValue = 0f
                        totalDurationLabel.value = ElneViaUtility.getDurationString(0L)
                    }
                }
                // Launched in scope because showSnackbar suspends until the message is dismissed.
                Player.STATE_ENDED -> {
                    scope.launch {
                        snackBarHostState.showSnackbar(
                            message = "ElneVia: Playback Ended",
                            duration = SnackbarDuration.Short,
                        )
                    }
                }
            }
        }

        // update play-pause button UI
        if(events.contains(Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
            // Reads playWhenReady rather than isPlaying, so the pause icon appears as soon as play
            // is requested, even while buffering.
            playOrPauseIcon.value =
                if (player.playWhenReady) com.elnevia.movies.R.drawable.pause_icon else com.elnevia.movies.R.drawable.play_icon
            keepScreenOnValue.value = player.playWhenReady

            // if player is playing, hide controls
            if (player.playWhenReady) hideControls()
        }

        // update UI showing loading
        if(events.contains(Player.EVENT_IS_LOADING_CHANGED)) {
            // This shares the buffering flag with the STATE_BUFFERING branch above, and only shows
            // the bar while the player is also buffering.
            showBufferingBar.value = player.isLoading && player.playbackState == Player.STATE_BUFFERING
        }

        // handle playback failure and errors
        if(events.contains(Player.EVENT_PLAYER_ERROR)) {
            // Handles only the error the player currently holds; a null playerError is ignored.
            player.playerError?.let { handlePlayerError(it) }
        }
    }

    /**
     * Logs the error with its exception attached and shows a long snackbar. It does not retry or
     * switch streams.
     */
    private fun handlePlayerError(error: PlaybackException)
    {
        Log.e(TAG("handlePlayerError"), "Player error: ${error.message}", error)

        scope.launch {
            snackBarHostState.showSnackbar(
                message = "Playback failed. Please try another stream.",
                duration = SnackbarDuration.Long
            )
        }
    }

    /**
     * Reads duration and position on the calling thread and passes them as plain values, so the IO
     * coroutine never touches the player. Positions of 10_000 ms or less are not saved: 9_500 ms
     * is dropped, while 10_001 ms is saved.
     */
    private fun saveWatchRecord() {
        // onStop and lifecycle events can arrive before RenderContentPlayer has created the
        // player.
        if (!::player.isInitialized) return
        val duration = player.duration
        val position = player.currentPosition

        if (position > 10000) { // Only save if watched more than 10 seconds
            lifecycleScope.launch(Dispatchers.IO) {
                persistWatchRecord(duration, position)
            }
        }
    }

    /**
     * The volume keys adjust STREAM_MUSIC directly, show the system volume UI, and return true to
     * consume the key. Every other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val audioManager = getSystemService(AudioManager::class.java)!!

        return when(keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Toast needs a Looper thread, which is why setupMediaSource wraps its calls in
     * withContext(Dispatchers.Main).
     */
    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Prefixes log tags with the screen name, for example TAG("seekTo") gives
     * "ElneVia.MoviePlayerScreen.seekTo".
     */
    fun TAG(msg: String): String = "ElneVia.MoviePlayerScreen.$msg"
}
