/*
 * Shows one series, read by ID from the intent, and runs its episode list, watch tracking and
 * per-episode downloads. onCreate reads the extras, calls loadSeriesDataAction, and keeps
 * collecting the series' watch records while the screen is resumed. loadSeriesFromAPI asks the
 * server again only when the stored series or episodes are not fresh. It then reads them back into
 * Compose state and places the watch-next episode and the season. renderContent draws the header,
 * the sticky tabs and the chosen tab's list from that state. Dialogs open when the show flags,
 * selectedEpisode, episodeToDelete or downloadContent are set. The files of an episode are fetched
 * only when needed, before playback or the download dialog.
 */
package com.elnevia.movies.ui

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.ElneViaApplication
import com.elnevia.movies.background.DownloadService
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.entities.EpisodeDTO
import com.elnevia.movies.entities.Series
import com.elnevia.movies.entities.SeriesDTO
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.DownloadOrchestrator
import com.elnevia.movies.managers.EpisodeManager
import com.elnevia.movies.managers.ImdbDataManager
import com.elnevia.movies.managers.SeriesManager
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.ui.components.DownloadPhaseTimelineComponent
import com.elnevia.movies.ui.components.DownloadableContent
import com.elnevia.movies.ui.components.ElneViaTabRow
import com.elnevia.movies.ui.components.PlaybackUtils
import com.elnevia.movies.ui.components.SeriesInfoHeader
import com.elnevia.movies.ui.components.UnifiedDownloadInProgressUI
import com.elnevia.movies.ui.components.UnifiedDownloadPausedUI
import com.elnevia.movies.ui.components.UnifiedDownloadSelectionDialog
import com.elnevia.movies.ui.model.DownloadLocation
import com.elnevia.movies.ui.model.DownloadProgress
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.theme.PopupBackgroundColor
import com.elnevia.movies.ui.theme.PopupTextColor
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.util.treeUriToPath
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Series details: header, Episodes and Watched tabs, season picker, episode sort, watch-next card,
 * episode download and download management. Extras: "series.id" (Int), "default_tab"
 * ("EPISODES" / "WATCHED").
 */
class SeriesDetailsScreen : ActivityBase2() {

    /**
     * Built on first use, so the activity context is complete before any manager is created; the
     * same holds for the three managers below.
     */
    private val seriesManager by lazy { SeriesManager(this) }
    private val episodeManager by lazy { EpisodeManager(this) }
    private val watchRecordManager by lazy { WatchRecordManager(this) }
    private val imdbDataManager by lazy { ImdbDataManager(this) }
    /**
     * Casts on each read; it needs the application class to be ElneViaApplication.
     */
    private val app get() = application as ElneViaApplication
    /**
     * Takes the same downloadedContentManager and downloadStateManager that renderContent reads
     * from, so the states the orchestrator writes are the ones the screen collects.
     */
    private val downloadOrchestrator by lazy {
        DownloadOrchestrator(this, app.downloadedContentManager, app.downloadStateManager)
    }

    /**
     * getIntExtra falls back to 0 when the "series.id" extra is missing.
     */
    private var seriesID = 0
    /**
     * While this is null, renderContent shows only a spinner (while loading) or the not-available
     * text.
     */
    private var series by mutableStateOf<Series?>(null)
    /**
     * Starts as true so the first frame shows the spinner. It also makes the watch-record
     * collector in onCreate drop emissions until a load has finished.
     */
    private var isLoading by mutableStateOf(true)
    /**
     * Holds the distinct season numbers; selectedSeason is an index into this list, not a season
     * number.
     */
    private var seasons by mutableStateOf<List<Int>>(emptyList())
    /**
     * Latest watched first, each episode once; records whose episode is not in episodes are left
     * out.
     */
    private var watchedEpisodes by mutableStateOf<List<Episode>>(emptyList())
    /**
     * A value that is not null opens the selection dialog; dismissing the dialog or starting a
     * download sets it back to null.
     */
    private var downloadContent by mutableStateOf<DownloadableContent.EpisodeContent?>(null)
    /**
     * Set by the directory picker or by the dialog. The retry path uses it too, so a retry saves
     * to the last location chosen.
     */
    private var selectedDownloadLocation by mutableStateOf(DownloadLocation.DEFAULT)
    private var showImdbDialog by mutableStateOf(false)

    /**
     * Kept in load order. Each reader sorts its own copy, so the order comes from the comparator
     * each place uses.
     */
    var episodes by mutableStateOf<List<Episode>>(emptyList())
        private set
    /**
     * Index into a sorted copy of episodes, not into episodes itself; 0 when nothing has been
     * watched.
     */
    var watchNextIndex by mutableIntStateOf(0)
        private set
    var selectedTab by mutableStateOf(SeriesTab.EPISODES)
    /**
     * Changes only the season list through sortEpisodesList; the watch-next card and the Watched
     * tab ignore it.
     */
    var episodeSortOrder by mutableStateOf(SortOrder.ASCENDING)
    // Index into the series' seasons
    var selectedSeason by mutableIntStateOf(0)
    /**
     * The manage dialog shows only when this is set and showDownloadManageDialog is true;
     * dismissing clears both.
     */
    var selectedEpisode by mutableStateOf<Episode?>(null)
    var showDownloadManageDialog by mutableStateOf(false)
    /**
     * Read when the delete is confirmed. The confirm dialog is shown by showDeleteConfirmDialog
     * alone.
     */
    var episodeToDelete by mutableStateOf<Int?>(null)
    var showDeleteConfirmDialog by mutableStateOf(false)

    /**
     * Registered as a field initializer, so the registration happens before the activity starts.
     * Cancelling the picker gives a null uri, and the current location stays as it was.
     */
    private val directoryPicker = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri?.let { selectedDownloadLocation = DownloadLocation(it, treeUriToPath(it)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so seriesID and selectedTab already hold the extras when the
        // base class's onCreate runs.
        seriesID = intent.getIntExtra("series.id", 0)
        // SeriesTab.valueOf throws for any string that is not an exact entry name, such as
        // "episodes".
        intent.getStringExtra("default_tab")?.let { selectedTab = SeriesTab.valueOf(it) }
        super.onCreate(savedInstanceState)
        loadSeriesDataAction(seriesID)
        // Watch state follows the series' records while in front: the player's may land after this screen resumes
        lifecycleScope.launch {
            // The block starts again on each resume and is cancelled on pause. This opens a fresh
            // realm and a fresh query each time the screen comes to the front.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The realm is opened on the IO dispatcher, off the main thread.
                val realm = withContext(Dispatchers.IO) { ElneViaUtility.defaultRealm() }
                try {
                    // Each emission carries the whole result list. Emissions are dropped while
                    // loading, because loadSeriesFromAPI calls refreshWatchState itself once the
                    // episodes are in.
                    realm.query(WatchRecord::class, "seriesID == $0", seriesID).asFlow().collect { if (!isLoading) refreshWatchState(it.list) }
                } finally {
                    // Runs when repeatOnLifecycle cancels the block on pause, so the realm opened
                    // for this resume is closed.
                    realm.close()
                }
            }
        }
    }

    override fun tabIndex(): Int = 2

    /**
     * Uses the stored series and episodes while fresh, otherwise asks the server
     * (get-series-details, get-series-episodes) and stores the answer first.
     */
    fun loadSeriesFromAPI(seriesID: Int) {
        // Runs on the main thread; only the network and storage calls switch to IO.
        lifecycleScope.launch {
            isLoading = true
            withContext(Dispatchers.IO) {
                // If either part is stale, both the details and the episodes are fetched again.
                if (seriesManager.getFreshSeries(seriesID) == null || episodeManager.getFreshEpisodes(seriesID) == null) {
                    try {
                        // The details are saved before the episodes are fetched. If the details
                        // fail, the episodes are not fetched.
                        fetchSeriesDetails(seriesID)
                        fetchSeriesEpisodes(seriesID)
                    } catch (e: Exception) {
                        // A failure does not stop the load: the reads below still show whatever is
                        // stored, which may be stale or nothing.
                        Log.e(TAG, "Failed to load series $seriesID", e)
                        // The toast is shown on the main thread because this catch runs inside the
                        // IO context.
                        withContext(Dispatchers.Main) { showToast(ElneViaUtility.errorMessage(e)) }
                    }
                }
            }
            // Read back from storage after the save, so the screen shows the stored form, not the
            // response itself.
            series = withContext(Dispatchers.IO) { seriesManager.fromID(seriesID) }
            episodes = withContext(Dispatchers.IO) { episodeManager.getEpisodesForSeries(seriesID) } ?: emptyList()
            seasons = withContext(Dispatchers.IO) { episodeManager.getDistinctSeasons(seriesID) }
            // Must run before the season is chosen below, since that step reads the watchNextIndex
            // it sets.
            refreshWatchState()
            // Open the season of the watch-next episode
            val watchNext = episodes.sortedWith(updateWatchNextEpisodeCompareBy.updateWatchNextEpisodeThenBy()).getOrNull(watchNextIndex)
            // indexOf gives -1 when the season is not in the list, and coerceAtLeast turns that
            // into 0. Example: seasons [1, 2, 3] with watch-next in season 2 gives 1; no
            // watch-next gives 0.
            selectedSeason = watchNext?.let { seasons.indexOf(it.seasonNumber) }?.coerceAtLeast(0) ?: 0
            // Cleared last, so the record collector starts refreshing only after episodes and
            // seasons are set.
            isLoading = false
        }
    }

    /**
     * Blocking execute(): this must be called off the main thread, as it is from
     * loadSeriesFromAPI's IO block.
     */
    private fun fetchSeriesDetails(seriesID: Int) {
        val requestBody = ApiRequestParameters("get-series-details", this)
            .put("id", seriesID)
            .build()
            .toRequestBody("application/json".toMediaTypeOrNull())
        val response = ApiClient.apiService.getSeriesDetails(requestBody).execute()
        // A missing body becomes an exception that carries the HTTP code, which loadSeriesFromAPI
        // catches.
        val body = response.body() ?: throw Exception("HTTP error: ${response.code()}")
        val root = ElneViaUtility.parseBasicResponse(body.bytes())
        (root["series"] as? LinkedTreeMap<*, *>)?.let {
            // A "series" node that is missing or not a map saves nothing, and no error is raised.
            seriesManager.saveSeriesList(listOf(SeriesDTO.fromJSON(it)), true)
        }
    }

    private suspend fun fetchSeriesEpisodes(seriesID: Int) {
        val requestBody = ApiRequestParameters("get-series-episodes", this)
            .put("id", seriesID)
            .build()
            .toRequestBody("application/json".toMediaTypeOrNull())
        // A suspending service call, so unlike the details fetch it has no execute().
        val response = ApiClient.apiService.getSeriesEpisodes(requestBody)
        val body = response.body() ?: throw Exception("HTTP error: ${response.code()}")
        val root = ElneViaUtility.parseBasicResponse(body.bytes())
        // Entries that are not maps are dropped. A missing "episodes" node gives an empty list,
        // which is still saved.
        val list = (root["episodes"] as? List<*>)?.mapNotNull { node ->
            (node as? LinkedTreeMap<*, *>)?.let { EpisodeDTO.fromJSON(it) }
        } ?: emptyList()
        episodeManager.saveEpisodesList(list, true)
    }

    /**
     * Watched tab (latest first) and watch-next: the episode after the last one watched to the
     * end, or the last one watched while unfinished. [stored]: the series' records, read here unless given.
     */
    private suspend fun refreshWatchState(stored: List<WatchRecord>? = null) {
        // Uses the records passed from the collector when given; otherwise it reads them on IO.
        // They are then sorted newest first.
        val records = (stored ?: withContext(Dispatchers.IO) { watchRecordManager.getWatchRecordsForSeries(seriesID) })
            .sortedByDescending { it.watchDate }
        // distinct keeps the first hit, so each episode sits at its latest watch time.
        watchedEpisodes = records.mapNotNull { record -> episodes.find { it.episodeID == record.episodeID } }.distinct()
        val ordered = episodes.sortedWith(updateWatchNextEpisodeCompareBy.updateWatchNextEpisodeThenBy())
        // The newest record decides the watch-next episode; older records do not affect it.
        val last = records.firstOrNull()
        val lastEpisode = last?.let { record -> ordered.find { it.episodeID == record.episodeID } }
        // A finished episode moves on to the next one, or stays on itself if it is the last. An
        // unfinished one stays on itself. With no records, or a record for an unknown episode,
        // this is null.
        val watchNext = if (lastEpisode != null && last?.completed == true) findNextEpisode(lastEpisode) ?: lastEpisode else lastEpisode
        // A null watch-next gives index 0, so the card falls back to the first episode in order.
        watchNextIndex = watchNext?.let { ordered.indexOf(it) }?.coerceAtLeast(0) ?: 0
    }

    private fun findNextEpisode(current: Episode): Episode? {
        // If current is not found, indexOf gives -1 and getOrNull(0) returns the first episode.
        // For the last episode, getOrNull(size) returns null.
        val ordered = episodes.sortedWith(FindNextEpisodeNumberComparator<Episode>(FindNextSeasonComparator<Episode>()))
        return ordered.getOrNull(ordered.indexOf(current) + 1)
    }

    /** Previous (-1) / next (+1) on the watch-next card. */
    internal fun navigateWatchNext(step: Int) {
        val ordered = episodes.sortedWith(NavigateEpisodeNumberComparator<Episode>(NavigateSeasonComparator<Episode>()))
        // The upper bound is kept at 0 or more, because coerceIn(0, -1) would throw on an empty
        // list. Example: with 5 episodes, index 4 and step +1, 5 is clamped back to 4.
        watchNextIndex = (watchNextIndex + step).coerceIn(0, (ordered.size - 1).coerceAtLeast(0))
    }

    private fun sortEpisodesList(list: List<Episode>): List<Episode> =
        if (episodeSortOrder == SortOrder.ASCENDING) list.sortedWith(sortEpisodesListCompareBy.sortEpisodesListThenBy())
        else list.sortedWith(sortEpisodesListCompareByDescending.sortEpisodesListThenByDescending())

    /**
     * The episode's files, asked from the server (get-episode-file-data) and stored when the
     * episode has none yet; the player and the download dialog read them.
     */
    private suspend fun episodeFiles(episode: Episode): List<ContentResolution> {
        // Files already on the episode are used without asking the network.
        val local = episode.episodeFiles.toList()
        if (local.isNotEmpty()) return local
        // On failure the message is shown and an empty list is returned, so the callers only need
        // to check for empty.
        val files = downloadOrchestrator.fetchEpisodeFilesFromApi(episode.episodeID).getOrElse {
            showToast(it.message ?: "Failed to load episode files")
            emptyList()
        }
        // Only a list that is not empty is saved, so a later call asks the server again.
        if (files.isNotEmpty()) withContext(Dispatchers.IO) { episodeManager.saveEpisodeFiles(episode.episodeID, files) }
        return files
    }

    fun onEpisodePlay(episode: Episode) {
        lifecycleScope.launch {
            // The returned list is not used here. The call runs so the files get stored, and
            // playback starts even if none came back.
            if (!app.downloadedContentManager.isEpisodeDownloaded(episode.episodeID)) episodeFiles(episode)
            PlaybackUtils.playEpisode(this@SeriesDetailsScreen, episode.episodeID)
        }
    }

    fun onEpisodeDownload(episode: Episode) {
        lifecycleScope.launch {
            val files = episodeFiles(episode)
            // No files means a toast and no dialog; downloadContent is left as it was.
            if (files.isEmpty()) showToast("No files available for this episode")
            else downloadContent = DownloadableContent.EpisodeContent(episode, files)
        }
    }

    fun onManageDownload(episode: Episode) {
        selectedEpisode = episode
        showDownloadManageDialog = true
    }

    /**
     * Retries with the quality and format of the failed download; when those are gone, the
     * selection dialog opens instead.
     */
    fun retryEpisodeDownloadSameSettings(episode: Episode) {
        lifecycleScope.launch {
            // Uses the same download location that the selection dialog would start with.
            downloadOrchestrator.retryEpisodeDownload(episode, episodeManager, selectedDownloadLocation)
                .onSuccess {
                    EpisodeDownloadEnqueuedLogger(it)
                    hideDownloadManageDialog()
                }
                .onFailure {
                    showToast(it.message ?: "Retry failed")
                    // Any failure, including one where the old settings are gone, shows the error
                    // and then falls back to downloadEpisodeAndHideDialog for the same episode.
                    downloadEpisodeAndHideDialog(episode)
                }
        }
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun renderContent(it: PaddingValues) {
        // A local copy lets the delegated state property be smart-cast to non-null below.
        val currentSeries = series
        if (currentSeries == null) {
            Box(Modifier.fillMaxSize().padding(it), contentAlignment = Alignment.Center) {
                if (isLoading) CircularProgressIndicator(color = ElneViaRed)
                else Text("Series details are not available.", color = ElneViaWhite)
            }
            // The early return also skips the dialogs, so none of them can open before a series is
            // loaded.
            return
        }
        // Remembered per seriesID, so the flow is not rebuilt on each recomposition. Its value is
        // a map keyed by episode ID, as the manage dialog's lookup shows.
        val episodeUiStates = remember(seriesID) { app.downloadStateManager.getSeriesEpisodeUiStatesFlow(seriesID) }.collectAsState()
        LazyColumn(modifier = Modifier.fillMaxSize().padding(it)) {
            item {
                SeriesInfoHeader(series = currentSeries, modifier = Modifier.padding(16.dp), onImdbInfoClick = { showImdbDialog = true })
            }
            // stickyHeader is why renderContent opts in to ExperimentalFoundationApi.
            stickyHeader { StickyHeaderContent(this@SeriesDetailsScreen)(this) }
            when (selectedTab) {
                SeriesTab.EPISODES -> {
                    val ordered = episodes.sortedWith(NavigateEpisodeNumberComparator<Episode>(NavigateSeasonComparator<Episode>()))
                    // The card sits above the season list for every season. When watchNextIndex is
                    // past the end, as with no episodes, no card is drawn.
                    ordered.getOrNull(watchNextIndex)?.let { watchNext ->
                        items(listOf(watchNext), key = WatchNextEpisodeKey) { episode ->
                            EpisodeItemContent(this@SeriesDetailsScreen, episode, episodeUiStates)(this)
                        }
                    }
                    // getOrNull keeps a selectedSeason that is out of range from throwing.
                    val seasonEpisodes = sortEpisodesList(episodes.filter { it.seasonNumber == seasons.getOrNull(selectedSeason) })
                    // The watch-next episode can also appear in this list, so its key must not
                    // match the "episode-" keys used here.
                    items(
                        count = seasonEpisodes.size,
                        key = SeriesDetailsContentItemsKey6({ "episode-" + (it as Episode).episodeID }, seasonEpisodes),
                        contentType = SeriesDetailsContentItemsContentType7(SeriesDetailsContentNullKey5, seasonEpisodes)
                    ) { index ->
                        SeriesDetailsContentItemsDefault4(seasonEpisodes, episodeUiStates, this@SeriesDetailsScreen)(this, index)
                    }
                }
                SeriesTab.WATCHED -> {
                    if (watchedEpisodes.isEmpty()) {
                        item { WatchedEpisodesEmptyContent(this@SeriesDetailsScreen)(this) }
                    } else {
                        // A single local copy lets the key, content type and item lambdas all see
                        // the same list.
                        val watched = watchedEpisodes
                        items(
                            count = watched.size,
                            key = SeriesDetailsContentItemsKey6({ WatchedEpisodeKey(it as Episode) }, watched),
                            contentType = SeriesDetailsContentItemsContentType7(SeriesDetailsContentNullKey5, watched)
                        ) { index ->
                            SeriesDetailsContentItemsDefault8(watched, episodeUiStates, this@SeriesDetailsScreen)(this, index)
                        }
                    }
                }
            }
        }

        // The play action uses the file picked in the dialog; the download action closes the
        // dialog before enqueuing.
        downloadContent?.let { content ->
            UnifiedDownloadSelectionDialog(
                content = content,
                selectedDownloadLocation = selectedDownloadLocation,
                onDismiss = { downloadContent = null },
                onPlay = { file -> PlaybackUtils.playEpisode(this, content.episode.episodeID, file.fileID, file.format) },
                onDownload = { file, location ->
                    downloadContent = null
                    downloadOrchestrator.enqueueEpisodeDownload(content.episode, file, location, EpisodeDownloadEnqueuedLogger, EpisodeDownloadFailedLogger)
                },
                onDownloadLocationChanged = { selectedDownloadLocation = it },
                onSelectDirectory = { directoryPicker.launch(null) }
            )
        }

        // A local copy lets selectedEpisode be smart-cast for the rest of the block.
        val manageEpisode = selectedEpisode
        if (showDownloadManageDialog && manageEpisode != null) {
            // Remembered per episode ID, so switching to another episode collects that episode's
            // state instead.
            val state by remember(manageEpisode.episodeID) { app.downloadStateManager.getEpisodeDownloadStateFlow(manageEpisode.episodeID) }.collectAsState()
            val onDismiss = {
                showDownloadManageDialog = false
                selectedEpisode = null
            }
            Dialog(onDismissRequest = onDismiss) {
                Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = ElneViaBlack)) {
                    // The download ID comes from the series-wide state map. It is null when the
                    // episode has no entry there.
                    with(EpisodeDownloadManageContent(manageEpisode, state, episodeUiStates.value[manageEpisode.episodeID]?.downloadId, this@SeriesDetailsScreen, onDismiss)) {
                        invoke()
                    }
                }
            }
        }

        if (showDeleteConfirmDialog) {
            val onDismiss = {
                showDeleteConfirmDialog = false
                episodeToDelete = null
            }
            AlertDialog(
                onDismissRequest = onDismiss,
                title = { Text("Delete download?") },
                text = { Text("The downloaded file of this episode will be removed.") },
                confirmButton = {
                    ConfirmButtonContent {
                        // Confirming also closes the manage dialog and clears selectedEpisode, not
                        // only the confirm dialog.
                        episodeToDelete?.let { app.downloadedContentManager.removeDownloadForEpisode(it) }
                        onDismiss()
                        showDownloadManageDialog = false
                        selectedEpisode = null
                    }()
                },
                dismissButton = { DismissButtonContent(onDismiss)() },
                containerColor = PopupBackgroundColor,
                textContentColor = PopupTextColor
            )
        }

        if (showImdbDialog) {
            val configuration = LocalConfiguration.current
            // Lives only while the dialog is composed, so each reopening starts again at segment
            // 0, "Reviews".
            val selectedIndex = remember { mutableStateOf(0) }
            Dialog(onDismissRequest = { showImdbDialog = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                // The height is 80% of the screen height. Each of the three segment buttons gets a
                // third of the width after 72 dp are taken off. Example: 360 dp wide gives (360 -
                // 72) / 3 = 96 dp.
                SeriesImdbInfoDialogContent(
                    dialogHeight = configuration.screenHeightDp * 0.8f,
                    series = currentSeries,
                    imdbDataManager = imdbDataManager,
                    segments = listOf("Reviews", "Plot", "Synopsis"),
                    buttonWidth = (configuration.screenWidthDp - 72) / 3f,
                    selectedIndex = selectedIndex,
                    onDismiss = { showImdbDialog = false }
                )
            }
        }
    }

    /** Tabs, season chips and the sort order, pinned while the episode list scrolls. */
    @Composable
    fun StickyTabHeader() {
        // Each handler is created once and kept across recompositions.
        val onTabSelected = remember { StickyTabSelectHandler(this) }
        val onSeasonSelected = remember { StickySeasonSelectHandler(this) }
        val onSortOrderSelected = remember { StickyEpisodeSortOrderHandler(this) }
        Column(Modifier.fillMaxWidth().background(Primary)) {
            // The tab index maps to SeriesTab.entries by position, so the labels must follow the
            // enum order.
            ElneViaTabRow(selectedTab.ordinal, listOf("Episodes", "Watched")) { onTabSelected(SeriesTab.entries[it]) }
            if (selectedTab == SeriesTab.EPISODES) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // A chip shows the season number but selects by its index in seasons.
                        seasons.forEachIndexed { index, season ->
                            FilterChip(
                                selected = index == selectedSeason,
                                onClick = { onSeasonSelected(index) },
                                label = { Text("Season $season") },
                                colors = FilterChipDefaults.filterChipColors(
                                    labelColor = ElneViaWhite,
                                    selectedContainerColor = ElneViaRed,
                                    selectedLabelColor = ElneViaWhite
                                )
                            )
                        }
                    }
                    // Each tap flips between the two orders.
                    TextButton(onClick = {
                        onSortOrderSelected(if (episodeSortOrder == SortOrder.ASCENDING) SortOrder.DESCENDING else SortOrder.ASCENDING)
                    }) {
                        Text(if (episodeSortOrder == SortOrder.ASCENDING) "Oldest first" else "Newest first", color = ElneViaWhite)
                    }
                }
            }
        }
    }

    @Composable
    fun WatchedEpisodesEmptyState() {
        Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
            Text(
                text = "No watched episodes yet.\nEpisodes you watch will appear here.",
                color = ElneViaWhite.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    /** Live progress of a running episode download, with pause / resume / cancel. */
    @Composable
    fun EpisodeDownloadProgressContent(episodeId: Int, downloadId: Int) {
        // Remembered per downloadId, so a new download gets its own flow.
        val progressFlow = remember(downloadId) { DownloadService.getDownloadProgressFlow(this, downloadId) }
        val progress by progressFlow.collectAsState()
        // Both cancel buttons share this: cancel the download, then clean up for the episode.
        val onCancel = {
            app.downloadedContentManager.cancelDownload(downloadId)
            cancelEpisodeDownloadCleanup(episodeId)
        }
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            DownloadPhaseTimelineComponent(progress)
            // Copied into a val so the delegated progress can be smart-cast in each branch; any
            // state other than running or paused shows the preparing text.
            when (val current = progress) {
                is DownloadProgress.InProgress -> UnifiedDownloadInProgressUI(
                    progress = current,
                    context = this@SeriesDetailsScreen,
                    onPause = { app.downloadedContentManager.pauseDownload(downloadId) },
                    onCancel = onCancel
                )
                is DownloadProgress.Paused -> UnifiedDownloadPausedUI(
                    onResume = { app.downloadedContentManager.resumeDownload(downloadId) },
                    onCancel = onCancel
                )
                else -> Text("Preparing download...", color = ElneViaWhite.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }

    companion object {
        /**
         * Log tag for the load-failure message in loadSeriesFromAPI.
         */
        private const val TAG = "SeriesDetailsScreen"
    }
}

@Composable
internal fun SeriesDetailsScreenButtonContent() {
    Text("Close")
}
