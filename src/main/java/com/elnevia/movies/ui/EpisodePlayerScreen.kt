/*
 * Plays one episode full screen with a Media3 ExoPlayer inside a Compose layout. The video comes
 * either from a content server at a chosen quality or, when the episode is downloaded, from its
 * local file. onCreate loads the episode and any saved watch position. render then builds Compose
 * state and keeps it in fields, so that the Player.Listener callbacks can drive the overlay: the
 * play/pause icon, buffering spinner, seek slider and next-episode panel. The AndroidView factory
 * creates the player, and selectResolution replaces it whole; both attach the same SurfaceView and
 * this activity as listener. On destroy the position is saved as a watch record and a background
 * sync is queued.
 */
package com.elnevia.movies.ui

import android.app.PictureInPictureParams
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.elnevia.movies.R
import com.elnevia.movies.background.WatchRecordSynchronizer
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.ContentServerManager
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.managers.EpisodeManager
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.ui.theme.ElneViaTheme
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The activity is both the screen and the listener for whichever player is current. The listener
 * callbacks write Compose state fields that render assigns before it builds the player, so no
 * callback can arrive before those fields exist.
 */
class EpisodePlayerScreen : ComponentActivity(), Player.Listener {

    /**
     * Holds a drawable resource ID rather than a boolean, so the icon composable can read it
     * directly; onPlayWhenReadyChanged switches it.
     */
    private lateinit var playOrPauseIcon: MutableState<Int>
    private lateinit var showControls: MutableState<Boolean>
    /**
     * Becomes true only at STATE_ENDED when a next episode exists. While it is true, showControls
     * refuses to bring the controls back, so they cannot cover the next-episode panel.
     */
    private lateinit var playbackEnded: MutableState<Boolean>
    private lateinit var snackBarHostState: SnackbarHostState
    private lateinit var surfaceView: SurfaceView
    /**
     * Comes from rememberCoroutineScope, so the 10-second hide timers and the 5-second finish
     * delay are cancelled once the composition leaves.
     */
    private lateinit var scope: CoroutineScope
    /**
     * Mirrors playWhenReady; the AndroidView update block copies it onto the surface's
     * keepScreenOn.
     */
    private lateinit var keepScreenOnValue: MutableState<Boolean>
    /**
     * Current position in whole seconds; the slider reads it, and both seekTo and the SideEffect
     * in render write it.
     */
    lateinit var durationValue: MutableFloatState
    private lateinit var episode: Episode
    /**
     * Content length in whole seconds, set at STATE_READY; until then the slider range is 0..0.
     */
    private lateinit var maxDurationValue: MutableFloatState
    private lateinit var showBufferingBar: MutableState<Boolean>

    lateinit var durationLabel: MutableState<String>
    lateinit var totalDurationLabel: MutableState<String>

    /**
     * Host addresses of the content servers. createPlayer builds the stream URL from the entry at
     * serverIndex, which starts at 0, so the lookup throws if the list is empty.
     */
    private val serversList :  MutableList<String> = ArrayList()

    /**
     * First assigned in the AndroidView factory and later swapped by selectResolution; onStop and
     * onDestroy read it, so they throw if the factory never ran.
     */
    lateinit var player : Player

    private var serverIndex : Int = 0

    /**
     * QUALITY values are {low, medium, high}
    */
    lateinit var QUALITY : MutableState<String>

    /**
     * Set in render before the player is built. It chooses between offline and streaming playback
     * in createPlayer, fills the "source" analytics value and hides the download menu.
     */
    private var isEpisodeDownloaded : Boolean = false

    /**
     * The "episode.id" extra defaults to 0, and the !! throws if no episode has that ID. A saved
     * position is parked in playbackPosition and applied at the first STATE_READY.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val episodeID = intent.getIntExtra("episode.id", 0)
        episode = EpisodeManager(this).fromID(episodeID)!!
        val watchRecord = WatchRecordManager(this).getWatchRecordForEpisode(episodeID)
        if (watchRecord != null) {
            playbackPosition = watchRecord.watchPosition
        }
        setContent {
            ElneViaTheme {
                render()
            }
        }
    }

    /**
     * Runs on every recomposition. The remember calls keep the same state objects across
     * recompositions, but the field assignments and the server, episode and download lookups that
     * are not remembered run again each time.
     */
    @Composable
    fun render() {
        // Called before the AndroidView factory builds the first player.
        ElneViaUtility.setupDefaultCertificateTrust(this)
        val cSManager = ContentServerManager(this)
        // A null list leaves serversList unchanged.
        val servers = cSManager.getContentServersList()
        servers?.forEach {
            serversList.add(it.serverAddress)
        }
        snackBarHostState = remember { SnackbarHostState() }
        scope = rememberCoroutineScope()
        playOrPauseIcon = remember { mutableIntStateOf(R.drawable.play_icon) }
        showControls = remember { mutableStateOf(false) }
        playbackEnded = remember { mutableStateOf(false) }
        durationValue = remember { mutableFloatStateOf(10F) }
        keepScreenOnValue = remember { mutableStateOf(true) }
        // Starts at "high"; createPlayer lowercases this value before matching it to a file name.
        QUALITY = remember { mutableStateOf("high") }
        val episodeID = intent.getIntExtra("episode.id", 0)
        // This local episode shadows the field; the title text and the next-episode lookup below
        // use it.
        val episode = EpisodeManager(this).fromID(episodeID)!!
        isEpisodeDownloaded = DownloadedContentManager(this).isEpisodeDownloaded(episodeID)
        maxDurationValue = remember { mutableFloatStateOf(0F) }
        showBufferingBar = remember { mutableStateOf(false) }
        durationLabel = remember { mutableStateOf("") }
        totalDurationLabel = remember { mutableStateOf("") }
        // Shared by the open and close actions and by the menu content, which receives it so that
        // choosing an item can collapse the menu.
        val dropdownExpanded = remember { mutableStateOf(false) }
        Box(modifier = Modifier.fillMaxSize()) {
            SnackbarHost(hostState = snackBarHostState)
            // The factory runs once for this view. It builds, wires and prepares the first player,
            // and update keeps keepScreenOn in step with keepScreenOnValue.
            AndroidView(factory = {
                val surface = SurfaceView(it)
                surface.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                surface.keepScreenOn = keepScreenOnValue.value
                player = createPlayer(episode)
                player.setVideoSurfaceView(surface)
                player.addListener(this@EpisodePlayerScreen)
                player.prepare()
                surfaceView = surface
                player.play()
                surface
            }, update = { it.keepScreenOn = keepScreenOnValue.value }, modifier = Modifier
                .fillMaxSize()
                .clickable { onSurfaceClicked() }
                .align(Alignment.Center)
            )
            // Show Controls
            if (showControls.value) {
                // Episode title, shown only while the controls are visible.
                Text(
                    text = episode.episodeName, modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 10.dp), color = Color.White, textAlign = TextAlign.Center
                )
                IconButton(
                    onClick = { onPlayOrPauseClicked() }, modifier = Modifier
                        .align(Alignment.Center)
                        .zIndex(10F)
                ) {
                    Icon(painterResource(id = playOrPauseIcon.value), "", tint = Color.White)
                }
                // Slider values are seconds. Each drag step calls seekTo, which converts to
                // milliseconds; the range upper bound is the duration from STATE_READY.
                Slider(value = durationValue.floatValue, onValueChange = {seekTo(it)}, modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 30.dp, end = 30.dp, bottom = 70.dp),
                    valueRange = 0F..maxDurationValue.floatValue,
                    colors = SliderDefaults.colors(
                        thumbColor = Color.White,
                        activeTickColor = Color.White,
                        inactiveTrackColor = Color.Gray
                    )
                )
                Text(text = durationLabel.value,
                    modifier = Modifier.align(Alignment.BottomStart).padding(start = 10.dp, bottom = 50.dp),color = Color.White)
                Text(text = totalDurationLabel.value,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(end = 10.dp, bottom = 50.dp),color = Color.White)
                // The picture-in-picture button appears only where the utility reports support for
                // it.
                if (ElneViaUtility.isPIPModeAvailable(this@EpisodePlayerScreen)) {
                    IconButton(onClick = { enterPIPMode() }, modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 10.dp, end = 10.dp)
                        .zIndex(10F)) {
                        Icon(painter = painterResource(id = R.drawable.pip_mode_icon), contentDescription = "",
                            tint = Color.White)
                    }
                }
                // The 130 dp end padding pushes the rewind button left of the centred play button;
                // fast forward mirrors this with start padding.
                IconButton(onClick = ::onRewind, modifier = Modifier
                    .align(Alignment.Center)
                    .padding(end = 130.dp)
                    .zIndex(10F)) {
                    Icon(painter = painterResource(id = R.drawable.rewind_icon), contentDescription = "",
                        tint = Color.White)
                }
                IconButton(onClick = ::onFastForward, modifier = Modifier
                    .align(Alignment.Center)
                    .padding(start = 130.dp)
                    .zIndex(10F)) {
                    Icon(painter = painterResource(id = R.drawable.forward_icon), contentDescription = "",
                        tint = Color.White)
                }
                // The quality/download menu is offered only for streamed episodes, because offline
                // playback ignores QUALITY.
                if(!isEpisodeDownloaded)
                {
                    IconButton(onClick = OpenMenuAction(dropdownExpanded), modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 10.dp, bottom = 5.dp)
                        .zIndex(10F)) {
                        Icon(painter = painterResource(id = R.drawable.download_icon_white), contentDescription = "",
                            tint = Color.White)
                    }
                    DropdownMenu(expanded = dropdownExpanded.value,
                        onDismissRequest = CloseMenuAction(dropdownExpanded)
                        , offset = DpOffset((-20).dp, (-20).dp)
                        ) {
                        // DropdownMenuContent yields a lambda with a receiver, invoked here with
                        // the menu's own ColumnScope.
                        DropdownMenuContent(episode, this@EpisodePlayerScreen, dropdownExpanded).invoke(this)
                    }
                }
            }
            // Buffering Bar
            if (showBufferingBar.value) {
                // Visibility follows showBufferingBar, which onIsLoadingChanged sets.
                CircularProgressIndicator(modifier = Modifier.width(56.dp).align(Alignment.Center), trackColor = Primary, color = Color.White)
            }

            // Playback ended
            if (playbackEnded.value) {
                // The next episode is looked up again on each recomposition while the panel shows.
                // A null result draws nothing; STATE_ENDED only sets playbackEnded when a next
                // episode exists.
                val nextEpisode = EpisodeManager(this@EpisodePlayerScreen).getNextEpisode(episode)
                if (nextEpisode != null) {
                    Column(modifier = Modifier.align(Alignment.Center),
                        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start ) {
                        Text(text = stringResource(id = R.string.nextEpisodeLabel),
                            modifier = Modifier.align(Alignment.CenterHorizontally), textAlign = TextAlign.Center, color = Color.White)
                        // Starts a fresh player screen for the next episode and finishes this one;
                        // onDestroy then saves the watch record for the current episode.
                        IconButton(onClick = {
                            val intent = Intent(this@EpisodePlayerScreen, EpisodePlayerScreen::class.java)
                            intent.putExtra("episode.id", nextEpisode.episodeID)
                            startActivity(intent)
                            finish()
                        }, modifier = Modifier.padding(top = 8.dp).align(Alignment.CenterHorizontally),
                            content = { Icon(painter = painterResource(id = R.drawable.play_icon), modifier = Modifier.fillMaxSize(), contentDescription = "", tint = Color.White) })
                        Text(modifier = Modifier.align(Alignment.CenterHorizontally).padding(start = 8.dp, top = 8.dp, end = 8.dp), text = nextEpisode.episodeName, textAlign = TextAlign.Center, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
        // After each successful composition, copies the player position into the slider in whole
        // seconds; for example, 83450 ms becomes 83, then 83F.
        SideEffect {
            scope.launch {
                durationValue.floatValue = (player.contentPosition / 1000).toFloat()
            }
        }
    }

    /**
     * The aspect ratio is fixed at 16:9 whatever the video's real shape.
     */
    fun enterPIPMode() {
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9)).build()
        enterPictureInPictureMode(params)
    }

    /**
     * Rebuilds the player at a new quality and resumes where the old one was. Clearing
     * isStreamEventLogged makes the next READY log analytics again with the new quality. The saved
     * playbackPosition is applied at READY, and the new player reuses surfaceView, so this must
     * run after the AndroidView factory.
     */
    fun selectResolution(quality: String) {
        isStreamEventLogged = false
        QUALITY.value = quality
        // In IDLE or ENDED no position is captured, so playbackPosition keeps whatever value it
        // already holds.
        if(player.playbackState != Player.STATE_IDLE && player.playbackState != Player.STATE_ENDED) {
            playbackPosition = player.contentPosition
            player.stop()
        }
        player.release()
        val episodeID = intent.getIntExtra("episode.id", 0)
        player = createPlayer(EpisodeManager(this).fromID(episodeID)!!)
        player.setVideoSurfaceView(surfaceView)
        player.addListener(this@EpisodePlayerScreen)
        player.prepare()
        player.play()
    }
    
    /**
     * Ensures one "stream_content" event per player instance, reset by selectResolution.
     */
    private var isStreamEventLogged = false

    /**
     * Downloaded episodes go straight to the offline builder. Otherwise the URL is the selected
     * server plus a fixed path plus a file name chosen by quality; a quality outside the three
     * cases leaves the URL ending at the directory slash. Extension renderer mode ON enables
     * extension decoders when they are present.
     */
    private fun createPlayer(episode: Episode): Player {
        if (isEpisodeDownloaded)
            return createPlayerInOfflineMode(episode)
        val rendererFactory = DefaultRenderersFactory(this)
        rendererFactory.setExtensionRendererMode(
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
        // The same HTTP data source factory feeds the media source, and that factory is also given
        // to the player builder.
        val httpDataSourceFactory = ElneViaUtility.defaultPlayerFactory()
        var url = "https://${serversList[serverIndex]}/elnevia-movie-stream/"
        val quality = QUALITY.value.lowercase()
        when(quality)
        {
            "high" -> { url += "k.mp4" }
            "low" -> { url += "k3.mp4" }
            "medium" -> { url += "k2.mkv" }
        }
        val mediaItem = MediaItem.fromUri(Uri.parse(url))
        val mediaSourceFactory = ProgressiveMediaSource.Factory(httpDataSourceFactory)
        val source = mediaSourceFactory.createMediaSource(mediaItem)
        Log.i(TAG("createPlayer"), "Opening url: $url")
        // Besides the factory, a pre-built source is set directly, so the player starts with that
        // item without going through MediaItem resolution.
        val player = ExoPlayer.Builder(this, rendererFactory).setMediaSourceFactory(mediaSourceFactory)
            .build()
        player.setMediaSource(source)
        return player
    }

    /**
     * Mirrors createPlayer but reads the stored download path through DefaultDataSource, which
     * handles local file URIs.
     */
    private fun createPlayerInOfflineMode(episode: Episode): Player {
        val rendererFactory = DefaultRenderersFactory(this)
        rendererFactory.setExtensionRendererMode(
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
        // The !! throws if no completed download exists for this episode.
        val url = DownloadedContentManager(this).getEpisodeDownloadPath(episode.episodeID)!!
        val mediaItem = MediaItem.fromUri(Uri.parse(url))
        val mediaSourceFactory = ProgressiveMediaSource.Factory(DefaultDataSource.Factory(this))
        val source = mediaSourceFactory.createMediaSource(mediaItem)
        val player = ExoPlayer.Builder(this, rendererFactory).setMediaSourceFactory(mediaSourceFactory)
            .build()
        player.setMediaSource(source)
        return player
    }

    /**
     * Slider values are in seconds; for example, 42.5F seeks to 42500 ms. The slider state is
     * updated first so the thumb does not wait for the next SideEffect.
     */
    private fun seekTo(value: Float) {
        durationValue.floatValue = value
        player.seekTo((value * 1000).toLong())
    }

    /**
     * isPlaying is false while buffering with playWhenReady set, so a tap then calls play() again
     * rather than pausing.
     */
    private fun onPlayOrPauseClicked() {
        if(player.isPlaying)
        {
            player.pause()
        }
        else {
            player.play()
        }
    }

    /**
     * Logs the full exception and shows a fixed snackbar message; the player is not rebuilt.
     */
    override fun onPlayerError(error: PlaybackException) {
        Log.e(TAG("onPlayerError"), error.message, error)
        scope.launch {
            snackBarHostState.showSnackbar("Hello")
        }
    }

    /**
     * Each tap starts its own 10-second timer, and timers are never cancelled, so the earliest one
     * to expire hides the controls.
     */
    private fun onSurfaceClicked() {
        showControls()
        scope.launch {
            delay(10000)
            hideControls()
        }
    }

    /**
     * BUFFERING shows the spinner. READY logs analytics once, sets the slider maximum and applies
     * any pending resume position.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when(playbackState) {
            Player.STATE_IDLE -> { }
            Player.STATE_BUFFERING -> { onIsLoadingChanged(true) }
            Player.STATE_READY -> {
                if (!isStreamEventLogged) {
                    val bundle = Bundle()
                    bundle.putString("episode_id", episode.episodeID.toString())
                    bundle.putString("episode_name", episode.episodeName)
                    bundle.putString("series_id", episode.seriesID.toString())
                    bundle.putString("content_type", "episode")
                    bundle.putString("source", if (isEpisodeDownloaded) "download" else "stream")
                    bundle.putString("quality", QUALITY.value)
                    AnalyticsUtility.getInstance(this).logEvent("stream_content", bundle)
                    isStreamEventLogged = true
                }
                // The duration is truncated to whole seconds; for example, 1499999 ms gives 1499F.
                maxDurationValue.floatValue = (player.contentDuration / 1000).toFloat()
                // A pending resume is applied once and then cleared. With 125000 saved, the first
                // READY seeks there, and later READY states after rebuffering leave the position
                // alone.
                if (playbackPosition > 0L) {
                    if (player.contentPosition != playbackPosition) {
                        player.seekTo(playbackPosition)
                    }
                    playbackPosition = 0L
                }
            }
            // When a next episode exists, the controls are hidden and the next-episode panel is
            // shown; otherwise the activity closes after 5 seconds.
            Player.STATE_ENDED -> {
                val episodeID = intent.getIntExtra("episode.id", 0)
                val episode = EpisodeManager(this).fromID(episodeID)!!
                if (EpisodeManager(this).getNextEpisode(episode) != null) {
                    showControls.value = false
                    playbackEnded.value = true
                }
                else {
                    scope.launch {
                        delay(5000)
                        finish()
                    }
                }
             }
        }
    }

    /**
     * Hides the overlay as soon as playback actually starts, including after a tap on play.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if(isPlaying) {
            hideControls()
        }
    }

    /**
     * The state write goes through the composition's scope, which runs on the main thread.
     */
    private fun hideControls() {
        scope.launch{
            showControls.value = false
        }
    }

    /**
     * While the next-episode panel is shown, taps do not bring the controls back.
     */
    private fun showControls() {
        if(!playbackEnded.value)
        {
            scope.launch {
                showControls.value = true
            }
        }
    }

    /**
     * Pausing clears playWhenReady, so the icon switches to play and keepScreenOn is released.
     */
    override fun onStop() {
        super.onStop()
        if (player.isPlaying) {
            player.pause()
        }
    }

    /**
     * A resume position in milliseconds that is waiting for STATE_READY; 0 means none is pending.
     */
    private var playbackPosition = 0L

    /**
     * Follows playWhenReady rather than isPlaying, so the pause icon and screen-on stay set
     * through buffering.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        playOrPauseIcon.value = when (playWhenReady) { true -> R.drawable.pause_icon else -> R.drawable.play_icon }
        keepScreenOnValue.value = playWhenReady
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        showBufferingBar.value = isLoading
    }

    /**
     * saveWatchRecord reads the player's position and duration, so it must run before release.
     */
    override fun onDestroy() {
        super.onDestroy()
        saveWatchRecord()
        if (player.isPlaying) {
            player.stop()
        }
        player.release()
    }

    /**
     * Records are saved only past the first 10 seconds. An episode counts as completed within its
     * last minute; for example, with a total of 1500000, any position at or past 1440000 is marked
     * completed. The saved record is then handed to a one-time WatchRecordSynchronizer job.
     */
    private fun saveWatchRecord() {
        val episodeID = intent.getIntExtra("episode.id", 0)
        val totalDuration = player.contentDuration
        val watchPosition = player.contentPosition
        if (watchPosition > 10000) {
            val watchRecordManager = WatchRecordManager(this)
            // An existing record for the episode is updated in place; otherwise a new one is
            // created with just the ID set.
            var watchRecord = watchRecordManager.getWatchRecordForEpisode(episodeID)
            if (watchRecord == null) {
                watchRecord = WatchRecord()
                watchRecord.episodeID = episodeID
            }
            watchRecord.watchDate = System.currentTimeMillis()
            watchRecord.totalContentDuration = totalDuration
            watchRecord.watchPosition = watchPosition
            watchRecord.completed = watchPosition >= totalDuration - 60000

            watchRecordManager.saveWatchRecord(watchRecord)
            val workData =  watchRecord.toWorkManagerData()
            val synchronizerWork = OneTimeWorkRequest.Builder(WatchRecordSynchronizer::class.java)
                .setInputData(workData)
                .build()
            WorkManager.getInstance(this).enqueue(synchronizerWork)
        }
    }

    /**
     * Volume keys adjust the music stream with the system volume UI and are consumed; every other
     * key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val audioManager = getSystemService(AudioManager::class.java)!!
        when(keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Skips ahead 5 seconds, but only while the player is buffering or ready.
     */
    private fun onFastForward() {
        if (player.playbackState != Player.STATE_IDLE && player.playbackState != Player.STATE_ENDED) {
            val currentPosition = player.contentPosition
            val newPosition = currentPosition + 5000L
            player.seekTo(newPosition)
        }
    }

    /**
     * Skips back 5 seconds. Unlike fast forward, this is also allowed in ENDED, so the last
     * seconds can be replayed.
     */
    private fun onRewind() {
        if (player.playbackState != Player.STATE_IDLE) {
            val currentPosition = player.contentPosition
            val newPosition = currentPosition - 5000L
            player.seekTo(newPosition)
        }
    }

    /**
     * Prefixes log tags with the class path, e.g. "ElneVia.EpisodePlayerScreen.createPlayer".
     */
    private fun TAG(tag: String) : String {
        return "ElneVia.EpisodePlayerScreen.$tag"
    }
}
