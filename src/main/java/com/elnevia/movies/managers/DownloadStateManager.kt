package com.elnevia.movies.managers

import android.util.Log
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.ui.model.DownloadPhase
import com.elnevia.movies.ui.model.DownloadProgress
import com.elnevia.movies.ui.model.EpisodeDownloadUiState
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.ext.query
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.stateIn

/**
 * Centralized manager for all download state operations.
 * Provides reactive state management with Flow-based observing for ALL download states,
 * database operations, and state queries.
 *
 * This class handles:
 * - Reactive observation of download state changes for both movies and episodes
 * - Download state persistence in database
 * - State queries and reactive observation of individual/all downloads
 * - Cleanup of old states
 */
class DownloadStateManager {

    internal val TAG = "DownloadStateManager"

    // Scope for manager operations
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // The writes below run one at a time, in the order they are asked for: each starts on a one-thread
    // dispatcher in launch order and first takes writeOrder (a fair Mutex). Launched straight on IO, a later
    // write could land, or publish its copy, before an earlier one (a failover's new link over its failure,
    // a completed status without its metrics).
    private val writeOrder = Mutex()
    private val writeStarts = Dispatchers.IO.limitedParallelism(1)
    private fun launchInOrder(block: suspend CoroutineScope.() -> Unit): Job =
        managerScope.launch(writeStarts) { writeOrder.withLock { block() } }

    // ==============================
    // REACTIVE FLOW STATE
    // ==============================

    internal val _downloadStatesFlow = MutableStateFlow<Map<String, DownloadState>>(emptyMap())

    internal fun toEpisodeUiState(state: DownloadState?): EpisodeDownloadUiState {
        if (state == null) return EpisodeDownloadUiState.Idle
        // QUEUED, DOWNLOADING and PAUSED count as active here and in every other active check in
        // this class. FAILED, COMPLETED, CANCELLED and unrecognised statuses do not. downloadID is
        // exposed only while active and is narrowed from Long with toInt(), which keeps the low 32
        // bits.
        val isActive = state.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED")
        val isCompleted = state.downloadStatus == "COMPLETED"
        return EpisodeDownloadUiState(
            isDownloading = isActive,
            progress = state.progress,
            status = state.downloadStatus,
            isDownloaded = isCompleted,
            downloadId = if (isActive) state.downloadID.toInt() else null
        )
    }
    /**
     * Read-only view of the cache, keyed by DownloadState.id. Every flow getter below derives from
     * it. It only changes through loadInitialStates, updateStateFlow and removeStatesInternal.
     */
    val downloadStatesFlow: StateFlow<Map<String, DownloadState>> = _downloadStatesFlow.asStateFlow()

    init {
        // Load initial state
        loadInitialStates()
    }

    // ==============================
    // PRIVATE HELPER FUNCTIONS
    // ==============================

    private fun loadInitialStates() {
        // This runs synchronously from init, so constructing the class performs a database read on
        // the calling thread. If it fails, the map stays empty and the error is only logged.
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Rows are copied out before the finally block closes the realm, so the cached objects
            // stay readable afterwards. Keys are DownloadState.id, the same keys used by
            // updateStateFlow and the id-based getters.
            val states = realm.query<DownloadState>()
                .find()
                .map { realm.copyFromRealm(it) }
                .associateBy { it.id }
            _downloadStatesFlow.value = states
            Log.d(TAG, "Loaded ${states.size} initial download states")
        } catch (e: Exception) {
            Log.e(TAG, "Error loading initial download states", e)
        } finally {
            realm.close()
        }
    }

    internal fun updateStateFlow(id: String, state: DownloadState?) {
        // A new map is built and assigned because StateFlow only emits when the new value is not
        // equal to the current one. Mutating the existing map and reassigning the same instance
        // would notify no collector.
        val currentMap = _downloadStatesFlow.value.toMutableMap()
        if (state != null) {
            currentMap[id] = state
        } else {
            currentMap.remove(id)
        }
        _downloadStatesFlow.value = currentMap
    }

    // ==============================
    // REACTIVE STATE OPERATIONS
    // ==============================

    /**
     * Get a reactive StateFlow for download state with the given ID.
     * Updates whenever the download state changes.
     *
     * @param id The download state ID
     * @return StateFlow that updates when state changes
     */
    fun getDownloadStateFlow(id: String): StateFlow<DownloadState?> {
        // Each call builds a separate StateFlow shared in managerScope. WhileSubscribed(5000)
        // keeps the upstream mapping alive for 5 s after the last collector leaves. The initial
        // value is taken from the current map, so the first read already reflects the cache.
        return downloadStatesFlow
            .map { it[id] }
            .stateIn(managerScope, SharingStarted.WhileSubscribed(5000), downloadStatesFlow.value[id])
    }

    /**
     * Get a Flow of download progress for the given ID.
     * Updates whenever download status or progress changes.
     *
     * @param id The download state ID
     * @return Flow of download progress (0.0 to 1.0), or 0.0 if no state exists
     */
    fun getDownloadProgressFlow(id: String): StateFlow<Float> {
        return downloadStatesFlow
            .map { it[id]?.progress ?: 0f }
            .stateIn(managerScope, SharingStarted.WhileSubscribed(5000), downloadStatesFlow.value[id]?.progress ?: 0f)
    }

    /**
     * Get a Flow checking if content is currently downloading.
     *
     * @param id The download state ID
     * @return Flow indicating if download is in progress
     */
    fun isDownloadingFlow(id: String): StateFlow<Boolean> {
        return downloadStatesFlow
            .map { it[id]?.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED") }
            .stateIn(
                managerScope,
                SharingStarted.WhileSubscribed(5000),
                downloadStatesFlow.value[id]?.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED")
            )
    }

    /**
     * Get the current state of a download by its downloadId.
     *
     * @param downloadId The download ID
     * @return DownloadState if found, null otherwise
     */
    fun getDownloadStateByDownloadId(downloadId: Int): DownloadState? {
        val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
        // This reads the database rather than the cache, so it also sees rows the cache has not
        // picked up. An exception yields null, the same as a missing row.
        return try {
            realm.query<DownloadState>("downloadID == $0", downloadId)
                .first()
                .find()
                ?.let { realm.copyFromRealm(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting download state for downloadId $downloadId", e)
            null
        } finally {
            realm.close()
        }
    }

    /**
     * Get a Flow of download state for a specific downloadId.
     *
     * @param downloadId The download ID
     * @return StateFlow that updates when the download state changes
     */
    fun getDownloadStateFlowByDownloadId(downloadId: Int): StateFlow<DownloadState?> {
        // Lookups by downloadID compare downloadID.toInt() with the Int argument, so only the low
        // 32 bits of the stored Long take part. Each emission scans every cached state.
        return downloadStatesFlow
            .map { states -> states.values.find { it.downloadID.toInt() == downloadId } }
            .stateIn(
                managerScope,
                SharingStarted.WhileSubscribed(5000),
                downloadStatesFlow.value.values.find { it.downloadID.toInt() == downloadId }
            )
    }

    /**
     * Get a Flow of download progress for a specific downloadId.
     * Updates whenever the download progress changes.
     *
     * @param downloadId The download ID
     * @return StateFlow of DownloadProgress, or Cancelled if not found
     */
    fun getDownloadProgressFlowByDownloadId(downloadId: Int): StateFlow<DownloadProgress> {
        return downloadStatesFlow
            .map { states -> mapToDownloadProgress(states.values.find { it.downloadID.toInt() == downloadId }) }
            .stateIn(
                managerScope,
                SharingStarted.WhileSubscribed(5000),
                mapToDownloadProgress(downloadStatesFlow.value.values.find { it.downloadID.toInt() == downloadId })
            )
    }

    /**
     * Check if there's an active download with the given downloadId.
     *
     * @param downloadId The download ID
     * @return true if the download is in progress, false otherwise
     */
    fun hasActiveDownloadWithId(downloadId: Int): Boolean {
        // This reads only the in-memory map. A write launched a moment ago may not be visible yet.
        val downloadState = downloadStatesFlow.value.values.find { it.downloadID.toInt() == downloadId }
        return downloadState?.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED")
    }

    /**
     * Get a Flow of download state for a specific movie.
     *
     * @param movieID The movie ID
     * @return Flow of download state
     */
    fun getMovieDownloadStateFlow(movieID: Int): StateFlow<DownloadState?> {
        val id = DownloadState.generateIdForMovie(movieID)
        return getDownloadStateFlow(id)
    }

    /**
     * Get a Flow of download progress for a specific movie.
     *
     * @param movieID The movie ID
     * @return Flow of download progress (0.0 to 1.0)
     */
    fun getMovieDownloadProgressFlow(movieID: Int): StateFlow<Float> {
        val id = DownloadState.generateIdForMovie(movieID)
        return getDownloadProgressFlow(id)
    }

    /**
     * Get a Flow checking if a movie is currently downloading.
     *
     * @param movieID The movie ID
     * @return Flow indicating if movie is downloading
     */
    fun getMovieDownloadingFlow(movieID: Int): StateFlow<Boolean> {
        val id = DownloadState.generateIdForMovie(movieID)
        return isDownloadingFlow(id)
    }

    /**
     * Get the current state of a movie download.
     *
     * @param movieID The movie ID
     * @return DownloadState if found, null otherwise
     */
    fun getMovieDownloadState(movieID: Int): DownloadState? {
        val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
        return try {
            val id = DownloadState.generateIdForMovie(movieID)
            realm.query<DownloadState>("id == $0", id)
                .first()
                .find()
                ?.let { realm.copyFromRealm(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting movie download state for movie $movieID", e)
            null
        } finally {
            realm.close()
        }
    }

    /**
     * Get a Flow of download state for a specific episode.
     *
     * @param episodeID The episode ID
     * @return Flow of download state
     */
    fun getEpisodeDownloadStateFlow(episodeID: Int): StateFlow<DownloadState?> {
        // This matches on episodeID alone. When several cached rows share an episodeID, the first
        // one in the map's insertion order is returned.
        return downloadStatesFlow
            .map { states -> states.values.find { it.episodeID == episodeID } }
            .stateIn(
                managerScope,
                SharingStarted.WhileSubscribed(5000),
                downloadStatesFlow.value.values.find { it.episodeID == episodeID }
            )
    }

    /**
     * Get a combined UI StateFlow for a specific episode download.
     *
     * @param seriesID The series ID
     * @param episodeID The episode ID
     * @param throttleMs Sampling interval in milliseconds
     * @return StateFlow of EpisodeDownloadUiState
     */
    fun getEpisodeDownloadUiStateFlow(
        seriesID: Int,
        episodeID: Int,
        throttleMs: Long = 250L
    ): StateFlow<EpisodeDownloadUiState> {
        // This reads the entry whose id generateIdForEpisode builds from both values.
        // getEpisodeDownloadStateFlow, by contrast, matches episodeID alone.
        val id = DownloadState.generateIdForEpisode(seriesID, episodeID)
        // distinctUntilChanged drops repeated equal UI states before sampling. sample then passes
        // on at most the latest value once per throttleMs. With the default 250 ms, a burst of
        // progress writes becomes at most four UI updates per second. Until the first sample tick,
        // collectors see the initial value given to stateIn.
        return downloadStatesFlow
            .map { toEpisodeUiState(it[id]) }
            .distinctUntilChanged()
            .sample(throttleMs)
            .stateIn(
                managerScope,
                SharingStarted.WhileSubscribed(5000),
                toEpisodeUiState(downloadStatesFlow.value[id])
            )
    }

    /**
     * Get a combined UI StateFlow for all episode download states in a series.
     * Emits a map of episodeID -> EpisodeDownloadUiState for all episodes in the series
     * that have any entry in the DownloadState collection.
     *
     * @param seriesID The series ID
     * @param throttleMs Sampling interval in milliseconds
     * @return StateFlow of Map<episodeID, EpisodeDownloadUiState>
     */
    fun getSeriesEpisodeUiStatesFlow(
        seriesID: Int,
        throttleMs: Long = 250L
    ): StateFlow<Map<Int, EpisodeDownloadUiState>> {
        // associate keeps the last state for a repeated episodeID, so two rows in the same series
        // with the same episodeID produce one map entry.
        fun build(states: Map<String, DownloadState>): Map<Int, EpisodeDownloadUiState> {
            return states.values
                .asSequence()
                .filter { it.contentType == "episode" && it.seriesID == seriesID }
                .associate { state ->
                    state.episodeID to toEpisodeUiState(state)
                }
        }

        return downloadStatesFlow
            .map { build(it) }
            .distinctUntilChanged()
            .sample(throttleMs)
            .stateIn(
                managerScope,
                SharingStarted.WhileSubscribed(5000),
                build(downloadStatesFlow.value)
            )
    }

    /**
     * Get a Flow of download progress for a specific episode.
     *
     * @param episodeID The episode ID
     * @return Flow of download progress (0.0 to 1.0)
     */
    fun getEpisodeDownloadProgressFlow(episodeID: Int): StateFlow<Float> {
        return downloadStatesFlow
            .map { states -> states.values.find { it.episodeID == episodeID }?.progress ?: 0f }
            .stateIn(
                managerScope,
                SharingStarted.WhileSubscribed(5000),
                downloadStatesFlow.value.values.find { it.episodeID == episodeID }?.progress ?: 0f
            )
    }

    /**
     * Get a Flow checking if an episode is currently downloading.
     *
     * @param episodeID The episode ID
     * @return Flow indicating if episode is downloading
     */
    fun getEpisodeDownloadingFlow(episodeID: Int): StateFlow<Boolean> {
        return downloadStatesFlow
            .map { states ->
                states.values.find { it.episodeID == episodeID }?.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED")
            }
            .stateIn(
                managerScope,
                SharingStarted.WhileSubscribed(5000),
                downloadStatesFlow.value.values.find { it.episodeID == episodeID }?.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED")
            )
    }

    /**
     * Get the current state of an episode download.
     *
     * @param episodeID The episode ID
     * @return DownloadState if found, null otherwise
     */
    fun getEpisodeDownloadState(episodeID: Int): DownloadState? {
        val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
        return try {
            realm.query<DownloadState>("episodeID == $0", episodeID)
                .first()
                .find()
                ?.let { realm.copyFromRealm(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting episode download state for episode $episodeID", e)
            null
        } finally {
            realm.close()
        }
    }

    /**
     * Create or update a download state for a movie.
     *
     * @param movieId The movie ID
     * @param downloadId The unique identifier assigned by the downloading service
     * @param status The current status (QUEUED, DOWNLOADING, PAUSED, FAILED, COMPLETED)
     * @param progress The download progress (0.0 to 1.0)
     * @param downloadedBytes Number of bytes downloaded so far
     * @param totalBytes Total bytes of the file
     * @param errorCode Error code if failed
     * @param downloadPath Local filesystem path where file is/will be stored
     * @param downloadLocationUri Location URI if available
     * @param selectedQuality The quality tier selected
     * @param selectedFormat The content format selected
     * @param attemptedUrlCount Number of downloadable URLs attempted
     * @param totalAvailableUrlCount Total number of URLs available for this media
     */
    fun createOrUpdateMovieDownloadState(
        movieId: Int,
        downloadId: Long,
        status: String = "QUEUED",
        progress: Float = 0f,
        downloadedBytes: Long = 0,
        totalBytes: Long = 0,
        errorCode: Int = 0,
        downloadPath: String = "",
        downloadLocationUri: String? = null,
        selectedQuality: String = "",
        selectedFormat: String = "",
        attemptedUrlCount: Int = 1,
        totalAvailableUrlCount: Int = 1
    ): Job {
        // This returns before the row is written (the returned Job completes once it is). managerScope's SupervisorJob keeps one failed
        // launch from cancelling the others, and each launch catches and logs its own exceptions.
        return launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val existing = realm.query<DownloadState>("id == $0", DownloadState.generateIdForMovie(movieId))
                    .first().find()

                realm.write {
                    if (existing != null) {
                        // An object found outside realm.write cannot be modified inside the
                        // transaction, so the row is looked up again here. The outer existing only
                        // decides between update and insert.
                        val state = query<DownloadState>("id == $0",
                            DownloadState.generateIdForMovie(movieId))
                            .first().find()
                        state?.let {
                            it.downloadID = downloadId
                            it.downloadStatus = status
                            it.progress = progress
                            it.downloadedBytes = downloadedBytes
                            it.totalBytes = totalBytes
                            it.errorCode = errorCode
                            it.downloadPath = downloadPath
                            it.downloadLocationUri = downloadLocationUri
                            it.selectedQuality = selectedQuality
                            it.selectedFormat = selectedFormat
                            it.attemptedUrlCount = attemptedUrlCount
                            it.totalAvailableUrlCount = totalAvailableUrlCount
                            it.lastUpdated = System.currentTimeMillis()
                        }
                    } else {
                        copyToRealm(
                            DownloadState().apply {
                                // The id comes from generateIdForMovie, and episodeID and seriesID
                                // are stored as 0.
                                this.id = DownloadState.generateIdForMovie(movieId)
                                this.downloadID = downloadId
                                this.movieID = movieId
                                this.episodeID = 0
                                this.seriesID = 0
                                this.contentType = "movie"
                                this.downloadStatus = status
                                this.progress = progress
                                this.downloadedBytes = downloadedBytes
                                this.totalBytes = totalBytes
                                this.errorCode = errorCode
                                // downloadStartedTimestamp is set only on insert, so later updates keep the
                                // original start time.
                                this.downloadStartedTimestamp = System.currentTimeMillis()
                                this.downloadPath = downloadPath
                                this.downloadLocationUri = downloadLocationUri
                                this.selectedQuality = selectedQuality
                                this.selectedFormat = selectedFormat
                                this.attemptedUrlCount = attemptedUrlCount
                                this.totalAvailableUrlCount = totalAvailableUrlCount
                            }
                        )
                    }
                }

                // Update reactive flow
                val updatedState = realm.query<DownloadState>(
                    "id == $0",
                    DownloadState.generateIdForMovie(movieId)
                ).first().find()?.let { realm.copyFromRealm(it) }

                // The cache is filled from a fresh read after the transaction commits. Collectors
                // therefore see the row as stored, including fields this call did not set.
                updateStateFlow(DownloadState.generateIdForMovie(movieId), updatedState)

                Log.d(TAG, "Created/Updated movie download state for movie $movieId with status $status")
            } catch (e: Exception) {
                Log.e(TAG, "Error creating/updating movie download state for movie $movieId", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Create or update a download state for an episode.
     *
     * @param seriesId The TV series ID
     * @param episodeId The episode ID
     * @param downloadId The unique identifier assigned by the downloading service
     * @param status The current status (QUEUED, DOWNLOADING, PAUSED, FAILED, COMPLETED)
     * @param progress The download progress (0.0 to 1.0)
     * @param downloadedBytes Number of bytes downloaded so far
     * @param totalBytes Total bytes of the file
     * @param errorCode Error code if failed
     * @param downloadPath Local filesystem path where file is/will be stored
     * @param downloadLocationUri Location URI if available
     * @param selectedQuality The quality tier selected
     * @param selectedFormat The content format selected
     * @param attemptedUrlCount Number of downloadable URLs attempted
     * @param totalAvailableUrlCount Total number of URLs available for this media
     */
    fun createOrUpdateEpisodeDownloadState(
        seriesId: Int,
        episodeId: Int,
        downloadId: Long,
        status: String = "QUEUED",
        progress: Float = 0f,
        downloadedBytes: Long = 0,
        totalBytes: Long = 0,
        errorCode: Int = 0,
        downloadPath: String = "",
        downloadLocationUri: String? = null,
        selectedQuality: String = "",
        selectedFormat: String = "",
        attemptedUrlCount: Int = 1,
        totalAvailableUrlCount: Int = 1
    ): Job {
        return launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                realm.write {
                    // The lookup happens inside the transaction so the returned object is
                    // writable. It matches on the id built from seriesID and episodeID, the same
                    // id used for the re-read and the cache entry below.
                    val existing = query<DownloadState>("id == $0",
                        DownloadState.generateIdForEpisode(seriesId, episodeId))
                        .first().find()

                    if (existing != null) {
                        existing.downloadID = downloadId
                        existing.downloadStatus = status
                        existing.progress = progress
                        existing.downloadedBytes = downloadedBytes
                        existing.totalBytes = totalBytes
                        existing.errorCode = errorCode
                        existing.downloadPath = downloadPath
                        existing.downloadLocationUri = downloadLocationUri
                        existing.selectedQuality = selectedQuality
                        existing.selectedFormat = selectedFormat
                        existing.attemptedUrlCount = attemptedUrlCount
                        existing.totalAvailableUrlCount = totalAvailableUrlCount
                        existing.lastUpdated = System.currentTimeMillis()
                    } else {
                        copyToRealm(
                            DownloadState().apply {
                                this.id = DownloadState.generateIdForEpisode(seriesId, episodeId)
                                this.downloadID = downloadId
                                this.movieID = 0
                                this.episodeID = episodeId
                                this.seriesID = seriesId
                                this.contentType = "episode"
                                this.downloadStatus = status
                                this.progress = progress
                                this.downloadedBytes = downloadedBytes
                                this.totalBytes = totalBytes
                                this.errorCode = errorCode
                                this.downloadStartedTimestamp = System.currentTimeMillis()
                                this.downloadPath = downloadPath
                                this.downloadLocationUri = downloadLocationUri
                                this.selectedQuality = selectedQuality
                                this.selectedFormat = selectedFormat
                                this.attemptedUrlCount = attemptedUrlCount
                                this.totalAvailableUrlCount = totalAvailableUrlCount
                            }
                        )
                    }
                }

                // Update reactive flow
                val stateId = DownloadState.generateIdForEpisode(seriesId, episodeId)
                // The detached copy is re-read by the generated id, so the cache entry uses the
                // same key that getEpisodeDownloadUiStateFlow reads.
                val updatedState = realm.query<DownloadState>(
                    "id == $0",
                    stateId
                ).first().find()?.let { realm.copyFromRealm(it) }

                updateStateFlow(stateId, updatedState)

                Log.d(TAG, "Created/Updated episode download state for episode $episodeId in series $seriesId with status $status")
            } catch (e: Exception) {
                Log.e(TAG, "Error creating/updating episode download state for episode $episodeId in series $seriesId", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Update download progress for a specific download state.
     *
     * @param id The download state ID
     * @param progress The download progress (0.0 to 1.0)
     * @param downloadedBytes Number of bytes downloaded so far
     * @param totalBytes Total bytes of the file
     */
    fun updateDownloadProgress(id: String, progress: Float, downloadedBytes: Long, totalBytes: Long) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        it.progress = progress
                        it.downloadedBytes = downloadedBytes
                        it.totalBytes = totalBytes
                        // Every progress call forces status to DOWNLOADING. A row that was PAUSED
                        // or FAILED becomes DOWNLOADING again on the next call that finds it.
                        it.downloadStatus = "DOWNLOADING"
                        it.lastUpdated = System.currentTimeMillis()
                        // copyFromRealm inside the transaction returns an unmanaged snapshot that
                        // stays readable after realm.close() in finally. When no row has this id,
                        // the block yields null and the cached map is left untouched, so an update
                        // for an unknown id is dropped without a log line.
                        return@write copyFromRealm(it)
                    }
                    null
                }

                // Update reactive flow
                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error updating download progress for $id", e)
            } finally {
                realm.close()
            }
        }
    }

    fun updateDownloadPhase(id: String, phase: String) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        it.currentPhase = phase
                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error updating download phase for $id to $phase", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Mark a download as completed.
     *
     * @param id The download state ID
     */
    fun markAsCompleted(id: String) {
        // The status write is launched asynchronously, so this log line only means it was
        // scheduled.
        updateDownloadStatus(id, "COMPLETED")
        Log.d(TAG, "Marked $id as completed")
    }

    /**
     * Mark a download as failed.
     *
     * @param id The download state ID
     * @param errorCode The error code
     */
    fun markAsFailed(id: String, errorCode: Int) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        it.downloadStatus = "FAILED"
                        it.errorCode = errorCode
                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                // Update reactive flow
                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error marking $id as failed", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Mark a download as paused.
     *
     * @param id The download state ID
     */
    fun markAsPaused(id: String) {
        updateDownloadStatus(id, "PAUSED")
        Log.d(TAG, "Marked $id as paused")
    }

    /**
     * Generic method to update download status.
     *
     * @param id The download state ID
     * @param status The new download status
     */
    private fun updateDownloadStatus(id: String, status: String) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        it.downloadStatus = status
                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                // Update reactive flow
                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error updating download status for $id to $status", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Remove a download state from the database.
     *
     * @param id The download state ID to remove
     */
    fun removeDownloadState(id: String) {
        launchInOrder {
            removeStatesInternal(listOf(id))
        }
    }

    /**
     * This suspends until the deletion has finished, unlike removeDownloadState, which returns
     * immediately. An empty collection returns without opening the realm.
     */
    suspend fun removeStates(ids: Collection<String>) {
        if (ids.isEmpty()) return
        withContext(Dispatchers.IO) {
            writeOrder.withLock { removeStatesInternal(ids) }
        }
    }

    private suspend fun removeStatesInternal(ids: Collection<String>) {
        if (ids.isEmpty()) return
        val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
        val removedIds = mutableListOf<String>()
        try {
            realm.write {
                // All ids are deleted in one transaction. Ids with no matching row are skipped and
                // not recorded in removedIds.
                ids.forEach { id ->
                    val state = query<DownloadState>("id == $0", id).first().find()
                    if (state != null) {
                        removedIds.add(id)
                        delete(state)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error removing download states for $ids", e)
        } finally {
            realm.close()
        }

        // The cache is updated only for rows actually deleted. The map is reassigned only if one
        // of those rows was cached, so nothing is emitted otherwise.
        if (removedIds.isNotEmpty()) {
            val currentMap = _downloadStatesFlow.value.toMutableMap()
            var changed = false
            removedIds.forEach { id ->
                if (currentMap.remove(id) != null) {
                    changed = true
                }
            }
            if (changed) {
                _downloadStatesFlow.value = currentMap
            }
            Log.d(TAG, "Removed download states for $removedIds")
        }
    }

    /**
     * Get all downloading states for all episodes in a series.
     *
     * @param seriesID The series ID
     * @return List of downloading episode states
     */
    fun getAllDownloadingEpisodesForSeries(seriesID: Int): List<DownloadState> {
        val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
        return try {
            // The status filter runs on managed objects before the realm is closed in finally.
            // Only matching rows are copied.
            realm.query<DownloadState>(
                "seriesID == $0 AND contentType == 'episode'",
                seriesID
            )
                .find()
                .filter { it.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED") }
                .map { realm.copyFromRealm(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting downloading episodes for series $seriesID", e)
            emptyList()
        } finally {
            realm.close()
        }
    }

    /**
     * Get all download states for episodes in a series.
     *
     * @param seriesID The series ID
     * @return List of all episode download states
     */
    fun getAllDownloadStatesForSeries(seriesID: Int): List<DownloadState> {
        val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
        return try {
            realm.query<DownloadState>(
                "seriesID == $0 AND contentType == 'episode'",
                seriesID
            )
                .find()
                .map { realm.copyFromRealm(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting download states for series $seriesID", e)
            emptyList()
        } finally {
            realm.close()
        }
    }

    /**
     * Get all completed episodes for a series.
     *
     * @param seriesID The series ID
     * @return List of completed episode download states
     */
    fun getAllCompletedEpisodesForSeries(seriesID: Int): List<DownloadState> {
        val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
        return try {
            realm.query<DownloadState>(
                "seriesID == $0 AND downloadStatus == $1 AND contentType == 'episode'",
                seriesID, "COMPLETED"
            )
                .find()
                .map { realm.copyFromRealm(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting completed episodes for series $seriesID", e)
            emptyList()
        } finally {
            realm.close()
        }
    }

    /**
     * Get all completed movie downloads.
     *
     * @return List of completed movie download states
     */
    fun getAllCompletedMovieDownloads(): List<DownloadState> {
        val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
        return try {
            realm.query<DownloadState>(
                "downloadStatus == $0 AND contentType == 'movie'",
                "COMPLETED"
            )
                .find()
                .map { realm.copyFromRealm(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting all completed movie downloads", e)
            emptyList()
        } finally {
            realm.close()
        }
    }

    /**
     * Get a Flow of all completed movie downloads.
     *
     * @return StateFlow that updates when downloads change
     */
    fun getAllCompletedMovieDownloadsFlow(): StateFlow<List<DownloadState>> {
        return downloadStatesFlow
            .map { states ->
                states.values.filter {
                    it.downloadStatus == "COMPLETED" && it.contentType == "movie"
                }
            }
            .stateIn(
                managerScope,
                SharingStarted.WhileSubscribed(5000),
                downloadStatesFlow.value.values.filter {
                    it.downloadStatus == "COMPLETED" && it.contentType == "movie"
                }
            )
    }

    /**
     * Get a Flow of all completed episodes for a specific series.
     *
     * @param seriesID The series ID
     * @return StateFlow that updates when downloads change
     */
    fun getCompletedEpisodesForSeriesFlow(seriesID: Int): StateFlow<List<DownloadState>> {
        return downloadStatesFlow
            .map { states ->
                states.values.filter {
                    it.seriesID == seriesID &&
                    it.downloadStatus == "COMPLETED" &&
                    it.contentType == "episode"
                }
            }
            .stateIn(
                managerScope,
                SharingStarted.WhileSubscribed(5000),
                downloadStatesFlow.value.values.filter {
                    it.seriesID == seriesID &&
                    it.downloadStatus == "COMPLETED" &&
                    it.contentType == "episode"
                }
            )
    }

    /**
     * Get all series that have downloaded, downloading or failed episodes.
     *
     * @return Map of seriesID to list of download states
     */
    fun getAllSeriesWithDownloads(): Map<Int, List<DownloadState>> {
        val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
        return try {
            val activeStatuses = listOf("COMPLETED", "QUEUED", "DOWNLOADING", "PAUSED", "FAILED")
            // Filtering before copyFromRealm means only matching rows are copied. CANCELLED and
            // any status not in this list are left out. Rows are grouped by seriesID.
            realm.query<DownloadState>("contentType == 'episode'")
                .find()
                .filter { it.downloadStatus in activeStatuses }
                .map { realm.copyFromRealm(it) }
                .groupBy { it.seriesID }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting all series with downloads", e)
            emptyMap()
        } finally {
            realm.close()
        }
    }

    /**
     * Get download statistics for a series.
     *
     * @param seriesID The series ID
     * @return SeriesDownloadSummary containing stats
     */
    fun getDownloadSummaryForSeries(seriesID: Int): SeriesDownloadSummary {
        val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
        return try {
            val states = realm.query<DownloadState>(
                "seriesID == $0 AND contentType == 'episode'",
                seriesID
            )
                .find()
                .map { realm.copyFromRealm(it) }

            val completed = states.count { it.downloadStatus == "COMPLETED" }
            val downloading = states.count { it.downloadStatus in listOf("QUEUED", "DOWNLOADING", "PAUSED") }
            val failed = states.count { it.downloadStatus == "FAILED" }
            val inProgress = states.filter { it.downloadStatus in listOf("COMPLETED", "QUEUED", "DOWNLOADING", "PAUSED") }

            // FAILED rows count in failedCount but are left out of totalEpisodesWithDownloads and
            // the average, and COMPLETED counts as 1.0 whatever its stored progress. Example: one
            // COMPLETED, one DOWNLOADING at 0.5, one QUEUED at 0 and one FAILED give
            // totalEpisodesWithDownloads 3 and overallProgress (1.0 + 0.5 + 0.0) / 3 = 0.5. With
            // no such rows the result is 0f rather than a division by zero.
            SeriesDownloadSummary(
                completedCount = completed,
                downloadingCount = downloading,
                failedCount = failed,
                totalEpisodesWithDownloads = inProgress.size,
                overallProgress = if (inProgress.isNotEmpty())
                    (inProgress.sumOf { if (it.downloadStatus == "COMPLETED") 1.0 else it.progress.toDouble() } / inProgress.size).toFloat()
                else 0f
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error getting download summary for series $seriesID", e)
            // If the query fails, an all-zero summary is returned, the same as for a series with
            // no episode rows.
            SeriesDownloadSummary(0, 0, 0, 0, 0f)
        } finally {
            realm.close()
        }
    }

    /**
     * Clean up old download states that are older than 30 days.
     */
    fun cleanupOldDownloadStates() {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                // 30 * 24 * 60 * 60 is 2,592,000, which fits in an Int. The 1000L makes the last
                // multiplication a Long, giving 2,592,000,000 ms. That is larger than Int's
                // 2,147,483,647, so without the suffix the product would overflow. Every row whose
                // lastUpdated is below this cutoff is deleted, whatever its status.
                val thirtyDaysAgo = System.currentTimeMillis() - (30 * 24 * 60 * 60 * 1000L)
                val deletedIds = mutableListOf<String>()
                realm.write {
                    val toDelete = query<DownloadState>("lastUpdated < $0", thirtyDaysAgo)
                        .find()
                    // Each id is recorded before delete, because a deleted object can no longer be
                    // read.
                    toDelete.forEach { state ->
                        deletedIds.add(state.id)
                        delete(state)
                    }
                }

                // Update reactive flow
                deletedIds.forEach { id ->
                    updateStateFlow(id, null)
                }

                Log.d(TAG, "Cleaned up ${deletedIds.size} old download states")
            } catch (e: Exception) {
                Log.e(TAG, "Error cleaning up old download states", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Helper function to map DownloadState to DownloadProgress sealed class.
     * Converts raw download state data to typed progress events.
     *
     * @param state The DownloadState entity to map
     * @return The appropriate DownloadProgress subclass
     */
    internal fun mapToDownloadProgress(state: DownloadState?): DownloadProgress {
        if (state == null) {
            // A missing row is reported as Cancelled, so a removed download and an unknown id look
            // the same to collectors.
            return DownloadProgress.Cancelled
        }

        val phase = state.currentPhase.toDownloadPhase()

        return when (state.downloadStatus) {
            "QUEUED" -> when {
                state.currentPhase == "WAITING_NETWORK" -> DownloadProgress.WaitingForNetwork
                state.currentPhase == "REQUESTING" -> DownloadProgress.Requesting
                else -> DownloadProgress.Queued()
            }
            "DOWNLOADING" -> DownloadProgress.InProgress(
                bytesDownloaded = state.downloadedBytes,
                totalBytes = state.totalBytes,
                downloadedBytesPerSecond = 0L,
                etaInMilliseconds = 0L,
                phase = phase ?: DownloadPhase.DOWNLOADING
            )
            "PAUSED" -> DownloadProgress.Paused
            "COMPLETED" -> DownloadProgress.Completed
            "FAILED" -> DownloadProgress.Failed(
                reason = state.errorCode,
                phase = phase,
                message = null
            )
            "CANCELLED" -> DownloadProgress.Cancelled
            else -> when (state.currentPhase) {
                "REQUESTING" -> DownloadProgress.Requesting
                "CONNECTING" -> DownloadProgress.Connecting
                "CONNECTED" -> DownloadProgress.Connected
                "PROCESSING" -> DownloadProgress.Processing
                "WAITING_NETWORK" -> DownloadProgress.WaitingForNetwork
                else -> DownloadProgress.Queued()
            }
        }
    }

    /**
     * Extension function to convert String phase name to DownloadPhase enum.
     *
     * @receiver The String name of the phase
     * @return The corresponding DownloadPhase enum, or null if not found
     */
    private fun String?.toDownloadPhase(): DownloadPhase? {
        // These are the names written by updateDownloadPhase and recordNetworkWaitStart. A name
        // not listed maps to null instead of throwing.
        return when (this) {
            "REQUESTING" -> DownloadPhase.REQUESTING
            "QUEUING" -> DownloadPhase.QUEUING
            "PROCESSING" -> DownloadPhase.PROCESSING
            "CONNECTING" -> DownloadPhase.CONNECTING
            "CONNECTED" -> DownloadPhase.CONNECTED
            "WAITING_NETWORK" -> DownloadPhase.WAITING_NETWORK
            "DOWNLOADING" -> DownloadPhase.DOWNLOADING
            else -> null
        }
    }

    // ==============================
    // ANALYTICS/METRICS UPDATE FUNCTIONS
    // ==============================

    /**
     * Updates download start timing metrics when download begins.
     *
     * @param id The download state ID
     * @param startTimestamp System.currentTimeMillis() when download started
     */
    fun updateDownloadStartMetrics(id: String, startTimestamp: Long) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        it.downloadStartedTimestamp = startTimestamp
                        // The status is set to DOWNLOADING together with downloadStartedTimestamp, so a
                        // QUEUED row becomes DOWNLOADING here.
                        it.downloadStatus = "DOWNLOADING"
                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
                Log.d(TAG, "Updated download start metrics for $id")
            } catch (e: Exception) {
                Log.e(TAG, "Error updating download start metrics for $id", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Updates peak download speed while maintaining the highest value ever recorded.
     *
     * @param id The download state ID
     * @param currentSpeed Current download speed in bytes per second
     */
    fun updatePeakSpeed(id: String, currentSpeed: Long) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        // Only update if current speed is higher
                        if (currentSpeed > it.peakSpeedBytesPerSecond) {
                            it.peakSpeedBytesPerSecond = currentSpeed
                            it.lastUpdated = System.currentTimeMillis()
                        }
                        return@write copyFromRealm(it)
                    }
                    null
                }

                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error updating peak speed for $id", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Updates download completion metrics when download finishes successfully.
     * Stores final statistics including duration, average speed, and wait times.
     *
     * @param id The download state ID
     * @param completedTimestamp System.currentTimeMillis() when download completed
     * @param totalDuration Total elapsed time from start to completion in milliseconds
     * @param averageSpeed Average download speed in bytes per second
     * @param pausedDuration Total time spent paused in milliseconds
     * @param networkWaitTime Total time waiting for network in milliseconds
     */
    fun updateCompletionMetrics(
        id: String,
        completedTimestamp: Long,
        totalDuration: Long,
        averageSpeed: Long,
        pausedDuration: Long,
        networkWaitTime: Long
    ) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        it.downloadCompletedTimestamp = completedTimestamp
                        it.totalDurationMillis = totalDuration
                        it.averageSpeedBytesPerSecond = averageSpeed
                        it.downloadStatus = "COMPLETED"

                        // The caller passes the totals, so they replace the stored ones
                        it.pausedDurationMillis = pausedDuration
                        it.networkWaitTimeMillis = networkWaitTime

                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
                Log.d(TAG, "Updated completion metrics for $id")
            } catch (e: Exception) {
                Log.e(TAG, "Error updating completion metrics for $id", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Records a pause event and updates paused state with timestamp.
     *
     * @param id The download state ID
     * @param pauseTimestamp System.currentTimeMillis() when pause occurred
     */
    fun recordPauseEvent(id: String, pauseTimestamp: Long) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        // The status is set to PAUSED, so the row still counts as active in the
                        // QUEUED/DOWNLOADING/PAUSED checks.
                        it.lastPauseTimestamp = pauseTimestamp
                        it.downloadStatus = "PAUSED"
                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error recording pause event for $id", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Records a resume event and accumulates pause duration.
     * Increments pause/resume cycle count if requested.
     *
     * @param id The download state ID
     * @param pauseDuration Duration of this pause session in milliseconds
     * @param incrementPauseCount Whether to increment the pause/resume cycle count
     */
    fun recordResumeEvent(id: String, pauseDuration: Long, incrementPauseCount: Boolean) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        // Each pause is summed into pausedDurationMillis. pauseResumeCount
                        // grows only when incrementPauseCount is true.
                        it.pausedDurationMillis += pauseDuration
                        it.downloadStatus = "DOWNLOADING"

                        if (incrementPauseCount) {
                            it.pauseResumeCount++
                        }

                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
                Log.d(TAG, "Recorded resume event for $id, pause count: ${updatedState?.pauseResumeCount}")
            } catch (e: Exception) {
                Log.e(TAG, "Error recording resume event for $id", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Marks a download as failed with detailed error information for debugging.
     *
     * @param id The download state ID
     * @param errorCode The error code
     * @param errorMessage Detailed error message for user/debugging display
     * @param errorPhase The phase when the error occurred
     * @param errorUrl The URL that was being downloaded when error occurred
     * @param errorTimestamp System.currentTimeMillis() when error occurred
     */
    fun markAsFailedWithDetails(
        id: String,
        errorCode: Int,
        errorMessage: String?,
        errorPhase: String?,
        errorUrl: String?,
        errorTimestamp: Long
    ) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        // The error fields hold only the most recent failure.
                        it.downloadStatus = "FAILED"
                        it.errorCode = errorCode
                        it.errorMessage = errorMessage
                        it.errorPhase = errorPhase
                        it.errorUrl = errorUrl
                        it.errorTimestamp = errorTimestamp
                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
                Log.d(TAG, "Marked $id as failed with details: $errorMessage")
            } catch (e: Exception) {
                Log.e(TAG, "Error marking $id as failed with details", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Increments the retry count for a failed download.
     *
     * @param id The download state ID
     */
    fun incrementRetryCount(id: String) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        // retryCount only ever increases in this class, and nothing here resets
                        // it.
                        it.retryCount++
                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
                Log.d(TAG, "Incremented retry count for $id to ${updatedState?.retryCount}")
            } catch (e: Exception) {
                Log.e(TAG, "Error incrementing retry count for $id", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Records when network wait phase started.
     *
     * @param id The download state ID
     * @param waitStartTimestamp System.currentTimeMillis() when network wait started
     */
    fun recordNetworkWaitStart(id: String, waitStartTimestamp: Long) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        // Only the phase changes and the status stays as it was. A DOWNLOADING row
                        // in this phase therefore maps to InProgress with phase WAITING_NETWORK,
                        // while a QUEUED row maps to WaitingForNetwork.
                        it.currentPhase = "WAITING_NETWORK"
                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error recording network wait start for $id", e)
            } finally {
                realm.close()
            }
        }
    }

    /**
     * Accumulates time spent waiting for network.
     *
     * @param id The download state ID
     * @param waitDuration Duration spent waiting for network in milliseconds
     */
    fun accumulateNetworkWaitTime(id: String, waitDuration: Long) {
        launchInOrder {
            val realm = com.elnevia.movies.util.ElneViaUtility.defaultRealm()
            try {
                val updatedState = realm.write {
                    val state = query<DownloadState>("id == $0", id).first().find()
                    state?.let {
                        // The wait is added to the running total rather than replacing it.
                        it.networkWaitTimeMillis += waitDuration
                        it.lastUpdated = System.currentTimeMillis()
                        return@write copyFromRealm(it)
                    }
                    null
                }

                if (updatedState != null) {
                    updateStateFlow(id, updatedState)
                }
                Log.d(TAG, "Accumulated network wait time for $id: total ${updatedState?.networkWaitTimeMillis}ms")
            } catch (e: Exception) {
                Log.e(TAG, "Error accumulating network wait time for $id", e)
            } finally {
                realm.close()
            }
        }
    }

    // ==============================
    // DATA CLASSES
    // ==============================

    /**
     * Summary of download status for a series.
     */
    data class SeriesDownloadSummary(
        val completedCount: Int,
        val downloadingCount: Int,
        val failedCount: Int,
        val totalEpisodesWithDownloads: Int,
        val overallProgress: Float
    )
}
