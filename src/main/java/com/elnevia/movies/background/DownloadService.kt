/*
 * Runs Fetch library downloads as a foreground service, posts one notification per download and
 * exposes each download's progress as a StateFlow. Callers start it through the companion's start
 * helper, which sends an ACTION_START intent with a download id. onCreate registers the Fetch
 * listener, records the instance on the application and promotes the service to the foreground. It
 * then reads every Fetch download to restore progress flows, clear out finished records and decide
 * whether to stay foreground, drop foreground or stop. The pause, resume and cancel buttons on
 * each notification send intents back into onStartCommand. The isForeground and isStopping flags
 * are shared, and foreground changes run on the main executor.
 */
package com.elnevia.movies.background

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.elnevia.movies.R
import com.elnevia.movies.ElneViaApplication
import com.elnevia.movies.ElneViaSplashScreen
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.managers.FetchManager
import com.elnevia.movies.ui.model.DownloadProgress
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.Status
import java.net.URL
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Binding is not supported because onBind returns null, so other components reach the service
 * through intents or through the application's downloadService reference, which is set in onCreate
 * and cleared in onDestroy.
 */
class DownloadService : Service() {

    /**
     * SupervisorJob keeps a failing child coroutine from cancelling its siblings, and onDestroy
     * cancels the whole scope, which ends anything launched in serviceScope.
     */
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)


    /**
     * Every startForeground call in this class uses this id, so each promotion replaces the same
     * ongoing service notification instead of adding a new one.
     */
    private val SERVICE_NOTIFICATION_ID = 1
    /**
     * The channel must exist before any notification is posted, which is why onCreate calls
     * createServiceNotificationChannel before it builds its first notification.
     */
    private val CHANNEL_ID = "download_channel"
    internal val TAG = "DownloadService"

    /**
     * Set to true only after startForeground succeeds and to false after stopForeground. It is
     * read before a task is posted to the main executor and read again inside that task, and an
     * atomic gives those reads a consistent value.
     */
    private val isForeground = AtomicBoolean(false)

    /**
     * The lazy delegate waits to resolve the executor until first use, which comes after onCreate,
     * when the service's base context has been attached. The service cannot use `this` as a
     * context before that.
     */
    private val mainThreadExecutor by lazy {
        ContextCompat.getMainExecutor(this)
    }

    // Download managers provided by the application
    private val downloadedContentManager: DownloadedContentManager by lazy {
        (application as ElneViaApplication).downloadedContentManager
    }
    /**
     * Casts the application on first access, so a different Application class would throw
     * ClassCastException here.
     */
    internal val downloadStateManager: DownloadStateManager by lazy {
        (application as ElneViaApplication).downloadStateManager
    }

    // Domain model progress flows, keyed by download id
    internal val downloadProgressFlows = mutableMapOf<Int, MutableStateFlow<DownloadProgress>>()

    // Progress update throttling to reduce UI update frequency
    internal val progressThrottleMap = mutableMapOf<Int, Long>()
    /**
     * At 250 ms a single download can update the UI at most four times per second. The matching
     * per-id entries in progressThrottleMap are removed when a download is cleaned up during
     * restore and cleared in onDestroy.
     */
    internal val PROGRESS_THROTTLE_MS = 250L // Only update UI every 250ms

    /**
     * The listener receives this service instance. It is added to the shared Fetch in onCreate and
     * removed in onDestroy.
     */
    private val fetchListener = DownloadServiceFetchListener(this)

    /**
     * Assigned in onCreate, so any use before onCreate throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var fetch: Fetch

    // Flag to track if service is in the process of stopping
    private var isStopping = false


    /**
     * These helpers work without a running service instance and reach it only through intents or
     * the application reference.
     */
    companion object {
        const val ACTION_START = "com.elnevia.movies.action.START"
        const val ACTION_PAUSE = "com.elnevia.movies.action.PAUSE"
        const val ACTION_RESUME = "com.elnevia.movies.action.RESUME"
        const val ACTION_CANCEL = "com.elnevia.movies.action.CANCEL"
        const val ACTION_STOP = "com.elnevia.movies.action.STOP"
        const val EXTRA_DOWNLOAD_ID = "extra_download_id"

        /**
         * Holds the ids whose ensure lookup is still waiting on a Fetch callback. The synchronized
         * wrapper lets repeated getDownloadProgressFlow calls from any thread add and remove ids
         * without racing each other.
         */
        private val serviceEnsureRequests = Collections.synchronizedSet(mutableSetOf<Int>())
        /**
         * PAUSED is left out, so a paused download never causes ensureServiceForDownload to start
         * the service.
         */
        private val ACTIVE_FETCH_STATUSES = setOf(Status.DOWNLOADING, Status.QUEUED, Status.ADDED)

        /**
         * Because the intent goes through startForegroundService, the service must call
         * startForeground soon after it starts. onCreate and the ACTION_START branch both make
         * that call.
         */
        fun start(context: Context, downloadId: Int) {
            val intent = Intent(context, DownloadService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_DOWNLOAD_ID, downloadId)
            }

            // Starting a foreground service from the background can be refused on Android 12 and
            // later. That refusal is logged and swallowed, so the caller carries on without a
            // running service.
            try {
                context.startForegroundService(intent)
            } catch (foregroundError: Exception) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    foregroundError is ForegroundServiceStartNotAllowedException
                ) {
                    Log.w(
                        "DownloadService",
                        "Foreground launch denied for download $downloadId; will retry when app is foregrounded.",
                        foregroundError
                    )
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    foregroundError::class.java.name == "android.app.ForegroundServiceStartNotAllowedException"
                ) {
                    Log.w(
                        "DownloadService",
                        "Foreground launch denied for download $downloadId; will retry when app is foregrounded.",
                        foregroundError
                    )
                } else {
                    // Any other failure is rethrown to the caller unchanged.
                    throw foregroundError
                }
            }
        }

        /**
         * startService creates the service if it is not already running. In that case onCreate's
         * restore runs before ACTION_STOP is handled.
         */
        fun stop(context: Context) {
            val intent = Intent(context, DownloadService::class.java).apply {
                action = ACTION_STOP
            }
            context.startService(intent)
        }

        /**
         * Returns a StateFlow for observing download progress of a specific download.
         * Supports both active and recovered downloads.
         */
        fun getDownloadProgressFlow(context: Context, downloadId: Int): StateFlow<DownloadProgress> {
            // Uses the application context, so the lookup and any service start are not tied to
            // the lifetime of the caller's activity.
            val appContext = context.applicationContext
            // When the application is not an ElneViaApplication, the caller gets a standalone flow
            // that stays at Cancelled and is linked to no download.
            val app = appContext as? ElneViaApplication
                ?: return MutableStateFlow<DownloadProgress>(DownloadProgress.Cancelled).asStateFlow()

            // If a service instance is registered, the caller gets the same flow the service
            // updates. It is created on demand and starts at InProgress(0, 0, 0, 0).
            val service = app.downloadService
            return if (service != null) {
                service.getOrCreateProgressFlow(downloadId).asStateFlow()
            } else {
                // When no service is running, this asks for one to be started if the download is
                // still active, and in the meantime returns the state manager's flow for that id.
                ensureServiceForDownload(appContext, downloadId)
                app.downloadStateManager.getDownloadProgressFlowByDownloadId(downloadId)
            }
        }

        private fun ensureServiceForDownload(appContext: Context, downloadId: Int) {
            // add returns false when a lookup for this id is already pending. Later callers then
            // return at once instead of queuing duplicate start attempts.
            if (!serviceEnsureRequests.add(downloadId)) {
                return
            }

            try {
                // getDownload answers through a callback, so the id stays in the set until the
                // callback's finally block runs.
                FetchManager.getFetch().getDownload(downloadId) { download: Download? ->
                    try {
                        // A null result or an inactive Fetch status moves on to the state
                        // manager's record before deciding whether to start the service.
                        if (download != null && ACTIVE_FETCH_STATUSES.contains(download.status)) {
                            start(appContext, download.id)
                        } else {
                            val app = appContext.applicationContext as? ElneViaApplication
                            // A download that Fetch no longer reports as active can still start
                            // the service when the state manager holds an active record for the
                            // same id.
                            if (app?.downloadStateManager?.hasActiveDownloadWithId(downloadId) == true) {
                                start(appContext, downloadId)
                            }
                        }
                    } catch (t: Exception) {
                        Log.e("DownloadService", "Failed to ensure service for download $downloadId: ${t.message}", t)
                    } finally {
                        // The id is removed whether the start succeeds or fails, so a later call
                        // can try again.
                        serviceEnsureRequests.remove(downloadId)
                    }
                }
            } catch (t: Exception) {
                // This catch covers failures thrown before the callback is registered. The id is
                // cleared here because no finally block will run for it.
                Log.e("DownloadService", "ensureServiceForDownload error: ${t.message}", t)
                serviceEnsureRequests.remove(downloadId)
            }
        }
    }

    /**
     * Every caller gets the same instance for an id, so collectors keep receiving updates. For
     * example, the first call for id 7 creates InProgress(0, 0, 0, 0), and later calls return that
     * same flow.
     */
    internal fun getOrCreateProgressFlow(downloadId: Int): MutableStateFlow<DownloadProgress> {
        return downloadProgressFlows.getOrPut(downloadId) {
            MutableStateFlow(DownloadProgress.InProgress(0, 0, 0, 0))
        }
    }

    // Helper function to extract episodeId from download extras
    internal fun getEpisodeIdFromDownload(download: Download): Int? {
        // Extras store values as strings. A missing key, a non-string value or text such as "abc"
        // gives null, while "42" gives 42.
        val idValue = download.extras.map["episodeId"] as? String
        return idValue?.toIntOrNull()
    }

    // Helper function to extract movieId from download extras
    internal fun getMovieIdFromDownload(download: Download): Int? {
        // Same parsing as the episode helper, using the movieId key.
        val idValue = download.extras.map["movieId"] as? String
        return idValue?.toIntOrNull()
    }

    // Extracts domain from URL for user-friendly error messages
    internal fun extractDomain(url: String): String {
        // A malformed or scheme-less string makes the URL constructor throw, and the method then
        // returns "unknown".
        return try {
            URL(url).host
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * Builds the message from a fixed phrase for each Fetch error, with the download's host filled
     * in where the phrase uses it, plus the throwable's message when that message adds something
     * new.
     */
    internal fun generateUserFriendlyErrorMessage(error: Error, throwable: Throwable?, download: Download): String {
        // Unlike extractDomain, this falls back to "unknown server", which reads as part of a
        // sentence.
        val domain = try {
            URL(download.url).host
        } catch (e: Exception) {
            "unknown server"
        }

        // Any error not listed here falls through to a message that includes the raw enum name.
        val baseMessage = when (error) {
            Error.NO_NETWORK_CONNECTION -> "No internet connection available"
            Error.CONNECTION_TIMED_OUT -> "Connection to $domain timed out - Please try again"
            Error.UNKNOWN_HOST -> "Unable to reach $domain - Please check your connection"
            Error.HTTP_NOT_FOUND -> "File not found on $domain (404)"
            Error.NO_STORAGE_SPACE -> "Insufficient storage space on device"
            Error.WRITE_PERMISSION_DENIED -> "Storage permission denied - Please check app permissions"
            Error.FILE_NOT_CREATED -> "Unable to create download file"
            Error.UNKNOWN_IO_ERROR -> "File system error occurred"
            Error.FILE_NOT_FOUND -> "Download file not found"
            Error.REQUEST_ALREADY_EXIST -> "Download already in progress"
            Error.DOWNLOAD_NOT_FOUND -> "Download no longer exists"
            Error.HTTP_CONNECTION_NOT_ALLOWED -> "Connection not allowed by $domain"
            Error.COMPLETED_NOT_ADDED_SUCCESSFULLY -> "Failed to save completed download"
            Error.REQUEST_WITH_FILE_PATH_ALREADY_EXIST -> "File already exists at download location"
            Error.REQUEST_WITH_ID_ALREADY_EXIST -> "Download with this ID already exists"
            Error.REQUEST_DOES_NOT_EXIST -> "Download request no longer exists"
            Error.ENQUEUED_REQUESTS_ARE_NOT_DISTINCT -> "Duplicate download requests detected"
            Error.REQUEST_NOT_SUCCESSFUL -> "Download request failed from $domain"
            Error.UNKNOWN -> "Unknown error occurred"
            else -> "Download failed from $domain (${error.name})"
        }

        // Add additional context if available
        val additionalContext = throwable?.message?.let { message ->
            if (message.isNotBlank() && !baseMessage.contains(message, ignoreCase = true)) {
                "\nDetails: $message"
            } else ""
        } ?: ""

        // For example, CONNECTION_TIMED_OUT with the throwable message "read timed out" appends
        // "Details: read timed out". A message of just "timed out" is already contained in the
        // base text, ignoring case, so nothing is appended.
        return baseMessage + additionalContext
    }

    override fun onCreate() {
        super.onCreate()
        // The listener is added before anything else so that Fetch events raised while the service
        // sets up still reach it.
        fetch = FetchManager.getFetch()
        fetch.addListener(fetchListener)
        // The channel has to exist before the initial notification below is built and posted.
        createServiceNotificationChannel()
        Log.d(TAG, "DownloadService onCreate")

        (application as ElneViaApplication).downloadService = this

        // Move service to foreground right away
        val initialNotification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.download_service_active_title))
            .setContentText(getString(R.string.download_service_checking_status))
            .setSmallIcon(R.drawable.download_icon)
            .setOngoing(true)
            .build()

        // Determine foreground service type based on Android version
        val foregroundServiceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 startForeground takes a service type. On older versions ServiceCompat
            // ignores the type, so 0 is passed.
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        } else {
            0 // No specific type needed for older versions
        }

        // Going foreground here, before the asynchronous restore, meets the startForegroundService
        // deadline early. If it fails, isForeground stays false, so later calls to
        // ensureServiceInForegroundForDownload try again.
        try {
            ServiceCompat.startForeground(
                this,
                SERVICE_NOTIFICATION_ID, initialNotification, foregroundServiceType
            )
            isForeground.set(true)
            Log.i(TAG, "Service foregrounded in onCreate.")
        } catch (e: Exception) {
            Log.e(TAG, "Error calling startForeground in onCreate: ${e.message}", e)
            // Don't stop immediately if we can't foreground - try to proceed
        }

        // Every download Fetch knows about is visited once, so that progress flows and the state
        // manager match Fetch after a restart.
        fetch.getDownloads { downloads ->
            Log.d(TAG, "onCreate: Restoring state for ${downloads.size} downloads.")

            // With nothing to restore, the service stops at once instead of holding a foreground
            // notification that has no download behind it.
            if (downloads.isEmpty()) {
                Log.i(TAG, "onCreate: No downloads found. Stopping service early.")
                stopServiceSafely()
                return@getDownloads
            }

            downloads.forEach { download ->
                when (download.status) {
                    // The Completed value is set before the flow is dropped from the map.
                    // Collectors that already hold the flow see the final state, and later lookups
                    // create a fresh flow.
                    Status.COMPLETED -> {
                        // Clean up completed downloads during service restoration
                        getOrCreateProgressFlow(download.id).value =
                                DownloadProgress.Completed
                        downloadProgressFlows.remove(download.id)
                        progressThrottleMap.remove(download.id)
                        // Clean up unified system during restoration
                        getEpisodeIdFromDownload(download)?.let { episodeId ->
                            downloadStateManager.getEpisodeDownloadState(episodeId)?.let { downloadState ->
                                downloadStateManager.markAsCompleted(downloadState.id)
                            }
                        }
                        // Movie state ids are derived from the movie id, while episode state is
                        // found by lookup and is skipped when no record exists.
                        getMovieIdFromDownload(download)?.let { movieId ->
                            val movieDownloadState = DownloadState.generateIdForMovie(movieId)
                            downloadStateManager.markAsCompleted(movieDownloadState)
                        }
                        // Removing the Fetch record means the next restore or stop check no longer
                        // counts this download.
                        fetch.remove(download.id)
                        Log.d(TAG, "onCreate: Cleaned up completed download ${download.id} during restore.")
                    }

                    // Same cleanup as for a completed download, but each record is marked failed
                    // with Fetch's numeric error code.
                    Status.FAILED -> {
                        // Clean up failed downloads during service restoration
                        getOrCreateProgressFlow(download.id).value =
                                DownloadProgress.Failed(download.error.value)
                        downloadProgressFlows.remove(download.id)
                        progressThrottleMap.remove(download.id)
                        // Clean up unified system during restoration
                        getEpisodeIdFromDownload(download)?.let { episodeId ->
                            downloadStateManager.getEpisodeDownloadState(episodeId)?.let { downloadState ->
                                downloadStateManager.markAsFailed(downloadState.id, download.error.value)
                            }
                        }
                        getMovieIdFromDownload(download)?.let { movieId ->
                            val movieDownloadState = DownloadState.generateIdForMovie(movieId)
                            downloadStateManager.markAsFailed(movieDownloadState, download.error.value)
                        }
                        fetch.remove(download.id)
                        Log.d(TAG, "onCreate: Cleaned up failed download ${download.id} during restore.")
                    }

                    // These statuses remove the download's state entirely instead of marking it
                    // with an outcome.
                    Status.CANCELLED, Status.DELETED, Status.REMOVED -> {
                        // Clean up cancelled/removed downloads during service restoration
                        getOrCreateProgressFlow(download.id).value =
                                DownloadProgress.Cancelled
                        downloadProgressFlows.remove(download.id)
                        progressThrottleMap.remove(download.id)
                        // Clean up unified system during restoration
                        getEpisodeIdFromDownload(download)?.let { episodeId ->
                            downloadStateManager.getEpisodeDownloadState(episodeId)?.let { downloadState ->
                                downloadStateManager.removeDownloadState(downloadState.id)
                            }
                        }
                        getMovieIdFromDownload(download)?.let { movieId ->
                            val movieDownloadState = DownloadState.generateIdForMovie(movieId)
                            downloadStateManager.removeDownloadState(movieDownloadState)
                        }
                        fetch.remove(download.id)
                        Log.d(TAG, "onCreate: Removed cancelled/removed download ${download.id} during restore.")
                    }

                    // A queued download blocked only by the network is reported as
                    // WaitingForNetwork rather than Queued, so the UI can tell the two apart.
                    Status.ADDED, Status.QUEUED -> {
                        // Update foreground notification with download info
                        updateNotificationForDownload(download)
                        getOrCreateProgressFlow(download.id).value =
                                if (download.error == com.tonyodev.fetch2.Error.NO_NETWORK_CONNECTION) {
                                    DownloadProgress.WaitingForNetwork
                                } else {
                                    DownloadProgress.Queued()
                                }
                    }

                    // The flow gets a snapshot of Fetch's counters as they stood at restore time.
                    Status.DOWNLOADING -> {
                        // Update foreground notification with download info
                        updateNotificationForDownload(download)
                        getOrCreateProgressFlow(download.id).value =
                                DownloadProgress.InProgress(
                                    bytesDownloaded = download.downloaded,
                                    totalBytes = download.total,
                                    etaInMilliseconds = download.etaInMilliSeconds,
                                    downloadedBytesPerSecond = download.downloadedBytesPerSecond
                                )
                    }

                    // Paused downloads keep their flow and notification but do not keep the
                    // service in the foreground, as decided below.
                    Status.PAUSED -> {
                        // Update foreground notification with download info
                        updateNotificationForDownload(download)
                        getOrCreateProgressFlow(download.id).value =
                                DownloadProgress.Paused
                    }

                    else -> {
                        // Any other status leaves the flow and the state manager untouched.
                        Log.d(TAG, "onCreate: Download ${download.id} has unhandled status ${download.status} during restore.")
                    }
                }
            }

            // Determine if service should stay in foreground or stop
            val activeDownload = downloads.firstOrNull {
                // A download counts as active when it is DOWNLOADING, or when it is QUEUED or
                // ADDED without a no-network error.
                it.status == Status.DOWNLOADING ||
                ((it.status == Status.QUEUED || it.status == Status.ADDED) && it.error != Error.NO_NETWORK_CONNECTION)
            }
            val hasPausedOrWaitingDownloads = downloads.any {
                // For example, one PAUSED download plus one QUEUED download with
                // NO_NETWORK_CONNECTION gives no active download but sets this flag, so foreground
                // is dropped. An ADDED download waiting on network matches neither test, so if it
                // is all that remains the service stops.
                it.status == Status.PAUSED ||
                (it.status == Status.QUEUED && it.error == Error.NO_NETWORK_CONNECTION)
            }

            when {
                // No call is needed here because onCreate already went foreground above.
                activeDownload != null -> {
                    // Keep foreground when downloads are actively running
                    Log.i(TAG, "onCreate: Active download found (status=${activeDownload.status}). Staying in foreground.")
                }
                hasPausedOrWaitingDownloads -> {
                    // Don't keep service in foreground just for paused or waiting downloads
                    Log.i(TAG, "onCreate: Only paused/waiting downloads found. Dropping foreground to prevent timeout.")
                    // The service keeps running but loses its ongoing notification, so paused or
                    // waiting work does not hold it in the foreground.
                    leaveForegroundIfIdle("only paused downloads after restore")
                }
                else -> {
                    // No active or paused downloads - stop immediately
                    Log.i(TAG, "onCreate: No active or paused downloads remain. Stopping service.")
                    // Everything left was terminal and has been removed from Fetch, so the service
                    // has nothing to track.
                    stopServiceSafely()
                }
            }
        }
    }

    /**
     * Returning null means bindService connections never receive an interface.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand: action=${intent?.action}, startId=$startId, flags=$flags")
        // A START_STICKY restart delivers a null intent, and onCreate has already restored state
        // from Fetch.
        if (intent == null) {
            Log.i(TAG, "Service restarted with null intent (START_STICKY). State restoration handled in onCreate.")
            return START_STICKY
        }
        when (intent.action) {
            // Goes through stopServiceSafely, so a repeated stop request is ignored once stopping
            // has begun.
            ACTION_STOP -> {
                Log.i(TAG, "ACTION_STOP received. Stopping service via stopServiceSafely().")
                // Use the centralized safe stop method
                stopServiceSafely()
            }
            ACTION_START -> {
                // getIntExtra returns -1 when the extra is missing, which is the case this branch
                // rejects.
                val downloadId = intent.getIntExtra(EXTRA_DOWNLOAD_ID, -1)
                if (downloadId != -1) {
                    // ALWAYS ensure service is in foreground for ANY download task with this ID.
                    val initialNotification = createInitialForegroundServiceNotification(downloadId)

                    // Determine foreground service type based on Android version
                    val foregroundServiceType = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // Same type choice as in onCreate.
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                    } else {
                        0 // No specific type needed for older versions
                    }

                    // Each ACTION_START comes from startForegroundService, so each one must be
                    // followed by startForeground even when the service is already foreground. On
                    // failure, stopSelfResult stops the service only if startId is the most recent
                    // start.
                    try {
                        ServiceCompat.startForeground(
                            this,
                            SERVICE_NOTIFICATION_ID, initialNotification, foregroundServiceType
                        )
                        isForeground.set(true)
                        Log.i(TAG, "Service ensured in foreground via onStartCommand for download task (ID: $downloadId)")
                    } catch (e: Exception) {
                        Log.e(TAG, "Error calling startForeground in onStartCommand: ${e.message}", e)
                        stopSelfResult(startId)
                        return START_NOT_STICKY
                    }

                    // Fetch to get current state and update notification/progress flow
                    getOrCreateProgressFlow(downloadId)
                    // The flow is created before this asynchronous lookup, so a
                    // getDownloadProgressFlow caller gets the same instance that this callback
                    // later updates.
                    fetch.getDownload(downloadId) { download ->
                        if (download != null) {
                            Log.d(TAG, "ACTION_START: Obtained download details for ID ${download.id}, status: ${download.status}")
                            // Update notification for the current state
                            updateNotificationForDownload(download)

                            // Update progress flow and handle completion/failure if needed
                            val currentFlow = getOrCreateProgressFlow(download.id)
                            when (download.status) {
                                // Here QUEUED and ADDED are reported as InProgress with Fetch's
                                // current counters. The restore in onCreate reports them as Queued
                                // or WaitingForNetwork instead.
                                Status.DOWNLOADING, Status.QUEUED, Status.ADDED -> {
                                    currentFlow.value =
                                        DownloadProgress.InProgress(
                                            bytesDownloaded = download.downloaded,
                                            totalBytes = download.total,
                                            etaInMilliseconds = download.etaInMilliSeconds,
                                            downloadedBytesPerSecond = download.downloadedBytesPerSecond
                                        )
                                }
                                Status.PAUSED -> {
                                    currentFlow.value =
                                        DownloadProgress.Paused
                                }
                                // The final value is published before the flow is dropped, and
                                // then Fetch is checked again to decide whether the service should
                                // stay, leave the foreground or stop.
                                Status.COMPLETED -> {
                                    currentFlow.value =
                                        DownloadProgress.Completed
                                    downloadProgressFlows.remove(download.id)
                                    stopSelfIfNoActiveDownloads() // Check if service needs to stop
                                }
                                Status.FAILED -> {
                                    currentFlow.value =
                                        DownloadProgress.Failed(download.error.value)
                                    downloadProgressFlows.remove(download.id)
                                    stopSelfIfNoActiveDownloads() // Check if service needs to stop
                                }
                                else -> { Log.d(TAG, "ACTION_START: Download ${download.id} has status ${download.status}") }
                            }
                        } else {
                            // The flow is removed from the map and marked Failed(-1) in one step.
                            // Collectors holding it see the failure, and when no flow existed
                            // nothing happens.
                            Log.w(TAG, "ACTION_START: Download with id $downloadId not found. It might have been cancelled or not fully enqueued.")
                            downloadProgressFlows.remove(downloadId)?.value =
                                DownloadProgress.Failed(-1)
                            stopSelfIfNoActiveDownloads() // Check if service needs to stop
                        }
                    }
                } else {
                    // stopSelfResult only takes effect if no newer start request has arrived since
                    // this one.
                    Log.w(TAG, "ACTION_START received with invalid downloadId (-1). Stopping for startId: $startId")
                    stopSelfResult(startId)
                }
            }
            // The pause, resume and cancel branches only forward the request to Fetch. The
            // resulting status change arrives through Fetch's listener, not here.
            ACTION_PAUSE -> {
                val downloadId = intent.getIntExtra(EXTRA_DOWNLOAD_ID, -1)
                if (downloadId != -1) {
                    fetch.pause(listOf(downloadId))
                }
            }
            ACTION_RESUME -> {
                val downloadId = intent.getIntExtra(EXTRA_DOWNLOAD_ID, -1)
                if (downloadId != -1) {
                    fetch.resume(listOf(downloadId))
                }
            }
            ACTION_CANCEL -> {
                val downloadId = intent.getIntExtra(EXTRA_DOWNLOAD_ID, -1)
                if (downloadId != -1) {
                    fetch.cancel(listOf(downloadId))
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. That restart
        // lands in the null-intent branch above.
        return START_STICKY
    }

    /**
     * Creating a channel with an id that already exists does not add a second channel, so calling
     * this on every onCreate is harmless.
     */
    private fun createServiceNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Downloads",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Channel for active file downloads"
            setSound(null, null) // Silent notifications
            enableVibration(false) // No vibration
        }
        // The !! throws if the system returns no NotificationManager.
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(channel)
        Log.i(TAG, "Download service notification channel created/ensured.")
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent that opens
     * the splash screen.
     */
    private fun createInitialForegroundServiceNotification(downloadIdForPotentialActions: Int): Notification {
        val intent = Intent(this, ElneViaSplashScreen::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.download_service_active_title))
            .setContentText(getString(R.string.download_initializing_message))
            .setSmallIcon(R.drawable.download_icon)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }

    /**
     * Posts or replaces the notification for one download under its own id, with text, progress
     * and buttons chosen by its Fetch status.
     */
    internal fun updateNotificationForDownload(download: Download) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The multiplication happens in Long before the division, so small fractions are not lost.
        // For example, 250 of 1000 bytes gives 25. An unknown total of 0 or less gives 0.
        val progress = if (download.total > 0) {
            ((download.downloaded * 100) / download.total).toInt()
        } else {
            0
        }
        // File name shown in notifications
        val cleanFileName = download.file.substringAfterLast("/")

        // Extract current source info
        val downloadLinks = download.extras.map["downloadLinks"] as? String
        // downloadLinks is a single string with links joined by "|||", and currentUrlIndex is a
        // zero-based index stored as a string.
        val currentUrlIndex = download.extras.map["currentUrlIndex"] as? String
        // For example, "a|||b|||c" with index "1" gives source 2 of 3. A non-numeric index counts
        // as 0, which shows as source 1.
        val (currentSource, totalSources) = if (downloadLinks != null && downloadLinks.isNotEmpty() && currentUrlIndex != null && currentUrlIndex.isNotEmpty()) {
            val allLinks = downloadLinks.split("|||")
            val totalCount = allLinks.size
            val currentIndex = currentUrlIndex.toIntOrNull() ?: 0
            currentIndex + 1 to totalCount
        } else {
            // With zero or one source, sourceInfo stays empty, because the suffix needs more than
            // one source.
            0 to 0 // No valid source info
        }

        // Build source info string only if we have valid data
        val sourceInfo = if (totalSources > 1) {
            " • Source $currentSource/$totalSources"
        } else {
            ""
        }

        // Using the download id as the request code keeps each download's tap intent, with its
        // focus_download_id extra, from overwriting another download's.
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.download_icon)
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    download.id,
                    Intent(this, ElneViaSplashScreen::class.java).apply {
                        putExtra("focus_download_id", download.id)
                    },
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )

        when (download.status) {
            // An active download gets Pause and Cancel buttons.
            Status.DOWNLOADING -> {
                val pauseIntent =
                    createActionIntent(
                        download.id,
                        ACTION_PAUSE,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                val cancelIntent =
                    createActionIntent(
                        download.id,
                        ACTION_CANCEL,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )

                // The bar switches to indeterminate when the total size is unknown or the network
                // is gone, because the percentage would mean nothing then.
                val isWaitingForNetwork = download.total <= 0 || download.error == com.tonyodev.fetch2.Error.NO_NETWORK_CONNECTION
                val notificationTitle = if (download.error == com.tonyodev.fetch2.Error.NO_NETWORK_CONNECTION) {
                    getString(R.string.download_waiting_network_title)
                } else {
                    getString(R.string.downloading_title)
                }

                notificationBuilder
                    .setContentTitle(notificationTitle)
                    .setContentText("$cleanFileName - $progress%$sourceInfo")
                    .setSmallIcon(R.drawable.download_icon)
                    .setOngoing(true)
                    .setProgress(100, progress, isWaitingForNetwork)
                    .clearActions() // Clear previous notification's actions
                    .addAction(
                        R.drawable.download_pause,
                        getString(R.string.action_pause),
                        pauseIntent
                    )
                    .addAction(
                        R.drawable.download_cancel,
                        getString(R.string.action_cancel),
                        cancelIntent
                    )
            }
            // Queued downloads show an indeterminate bar and only a Cancel button, since there is
            // nothing to pause yet.
            Status.QUEUED, Status.ADDED -> {
                val cancelIntent =
                    createActionIntent(
                        download.id,
                        ACTION_CANCEL,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )

                val waitingTitle = if (download.error == com.tonyodev.fetch2.Error.NO_NETWORK_CONNECTION) {
                    getString(R.string.download_waiting_network_title)
                } else {
                    getString(R.string.download_queued_title)
                }

                notificationBuilder
                    .setContentTitle(waitingTitle)
                    .setContentText("$cleanFileName$sourceInfo")
                    .setSmallIcon(R.drawable.download_icon)
                    .setOngoing(true)
                    .setProgress(100, 0, true) // Indeterminate
                    .clearActions() // Clear previous actions
                    .addAction(
                        R.drawable.download_cancel,
                        getString(R.string.action_cancel),
                        cancelIntent
                    )
            }
            // Paused downloads keep a determinate bar at the last percentage and offer Resume and
            // Cancel.
            Status.PAUSED -> {
                val resumeIntent =
                    createActionIntent(
                        download.id,
                        ACTION_RESUME,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                val cancelIntent =
                    createActionIntent(
                        download.id,
                        ACTION_CANCEL,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )

                val pausedTitle = if (download.error == com.tonyodev.fetch2.Error.NO_NETWORK_CONNECTION) {
                    getString(R.string.download_paused_waiting_network_title)
                } else {
                    getString(R.string.download_paused_title)
                }

                notificationBuilder
                    .setContentTitle(pausedTitle)
                    .setContentText("$cleanFileName$sourceInfo")
                    .setSmallIcon(R.drawable.download_pause)
                    .setOngoing(true) // Paused downloads are ongoing
                    .setProgress(100, progress, false)
                    .clearActions() // Clear previous actions
                    .addAction(
                        R.drawable.download_resume,
                        getString(R.string.action_resume),
                        resumeIntent
                    )
                    .addAction(
                        R.drawable.download_cancel,
                        getString(R.string.action_cancel),
                        cancelIntent
                    )
            }
            // Completed and failed notifications are not ongoing and clear when tapped.
            Status.COMPLETED -> {
                notificationBuilder
                    .setContentTitle(getString(R.string.download_complete_title))
                    .setContentText(cleanFileName)
                    .setSmallIcon(R.drawable.download_done)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setAutoCancel(true)
                // No actions for completed notifications
            }
            // A failure caused by losing the network gets its own title, and the text shows the
            // raw error name.
            Status.FAILED -> {
                val failedTitle = if (download.error == com.tonyodev.fetch2.Error.NO_NETWORK_CONNECTION) {
                    getString(R.string.download_failed_no_network_title)
                } else {
                    getString(R.string.download_failed_title)
                }

                notificationBuilder
                    .setContentTitle(failedTitle)
                    .setContentText("$cleanFileName - Error: ${download.error.name}")
                    .setSmallIcon(R.drawable.download_error)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setAutoCancel(true)
                // No actions for failed notifications
            }
            else -> {
                // For other statuses no notification is shown or updated.
                // If a previous notification for this downloadId exists, it will remain
                // until explicitly cancelled or updated by another handled status.
                return // Do not notify
            }
        }
        // Posting under download.id keeps these notifications separate from the service's
        // SERVICE_NOTIFICATION_ID notification. Stopping foreground therefore leaves them in
        // place.
        notificationManager.notify(
            download.id,
            notificationBuilder.build()
        ) // Always notify with the specific download.id
    }

    /**
     * Builds a service intent carrying the action and download id, which onStartCommand
     * dispatches.
     */
    private fun createActionIntent(downloadId: Int, action: String, flags: Int): PendingIntent {
        val intent = Intent(this, DownloadService::class.java).apply {
            this.action = action
            putExtra(EXTRA_DOWNLOAD_ID, downloadId)
        }
        // Using a unique code based on downloadId and action to keep PendingIntents distinct per action
        return PendingIntent.getService(
            this,
            downloadId + action.hashCode(),
            intent,
            flags
        )
    }

    // Safely ensures the service is promoted to the foreground from any component.
    internal fun ensureServiceInForegroundForDownload(downloadId: Int, reason: String) {
        // Once a stop has begun, no request may bring the service back into the foreground.
        if (isStopping) {
            Log.d(TAG, "ensureServiceInForegroundForDownload: Ignoring request while stopping ($reason)")
            return
        }

        // Checking here first skips posting a task to the main thread in the common case where the
        // service is already foreground.
        if (isForeground.get()) {
            Log.v(TAG, "ensureServiceInForegroundForDownload: Already in foreground ($reason)")
            return
        }

        // The transition runs on the main thread, like the other foreground changes in this class.
        mainThreadExecutor.execute {
            // Checked again because stopServiceSafely or another promotion may have run between
            // posting this task and running it.
            if (isStopping || isForeground.get()) {
                return@execute
            }

            val notification = createInitialForegroundServiceNotification(downloadId)
            val foregroundServiceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            } else {
                0
            }

            try {
                ServiceCompat.startForeground(
                    this,
                    SERVICE_NOTIFICATION_ID,
                    notification,
                    foregroundServiceType
                )
                isForeground.set(true)
                Log.i(TAG, "ensureServiceInForegroundForDownload: Service moved to foreground ($reason)")
            } catch (e: Exception) {
                Log.e(TAG, "ensureServiceInForegroundForDownload: Error promoting to foreground: ${e.message}", e)
            }
        }
    }

    /**
     * Drops only the foreground state and the service notification. The service keeps running and
     * the per-download notifications stay.
     */
    private fun leaveForegroundIfIdle(reason: String) {
        if (!isForeground.get() || isStopping) {
            Log.d(TAG, "leaveForegroundIfIdle: No foreground state to drop ($reason)")
            return
        }

        Log.i(TAG, "leaveForegroundIfIdle: Dropping foreground because $reason")
        mainThreadExecutor.execute {
            // Checked again on the main thread so that two queued drops do not call stopForeground
            // twice.
            if (!isForeground.get()) {
                return@execute
            }
            try {
                stopForeground(STOP_FOREGROUND_REMOVE)
                isForeground.set(false)
                Log.i(TAG, "leaveForegroundIfIdle: Foreground notification removed")
            } catch (e: Exception) {
                Log.e(TAG, "leaveForegroundIfIdle: Error removing foreground state: ${e.message}", e)
            }
        }
    }

    // Centralized method to safely stop the service
    private fun stopServiceSafely() {
        // isStopping is never reset, so once this runs, this service instance only moves toward
        // destruction.
        if (isStopping) {
            Log.d(TAG, "stopServiceSafely: Already stopping, skipping redundant stop call")
            return
        }

        isStopping = true
        Log.i(TAG, "stopServiceSafely: Stopping foreground and service at ${System.currentTimeMillis()}")

        // Foreground is removed before stopSelf, so the ongoing notification goes away with the
        // stop. isForeground is cleared even when the service was not foreground.
        mainThreadExecutor.execute {
            try {
                // First stop foreground mode
                if (isForeground.get()) {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                }
                isForeground.set(false)

                // Then stop the service itself
                stopSelf()

                Log.i(TAG, "stopServiceSafely: Service stop initiated successfully")
            } catch (e: Exception) {
                Log.e(TAG, "stopServiceSafely: Error stopping service: ${e.message}", e)
                // Even on failure the flag is cleared, so no later step treats the service as
                // foreground.
                isForeground.set(false)
            }
        }
    }

    // Checks whether the service can be stopped or can leave the foreground.
    internal fun stopSelfIfNoActiveDownloads() {
        // When a stop is already under way, this check is skipped and Fetch is not queried.
        if (isStopping) {
            Log.d(TAG, "stopSelfIfNoActiveDownloads: Already stopping, skipping check")
            return
        }

        // Always verify actual state with Fetch instead of derived state from progress flows
        fetch.getDownloads { downloads ->
            if (downloads.isEmpty()) {
                // Asking Fetch directly, rather than reading the progress flows, catches downloads
                // whose flows were already removed.
                Log.i(TAG, "stopSelfIfNoActiveDownloads: No downloads at all. Stopping service.")
                stopServiceSafely()
                return@getDownloads
            }

            // Check if any downloads are still actively downloading first
            val activeDownload = downloads.firstOrNull {
                // Uses the same active test as the restore in onCreate.
                it.status == Status.DOWNLOADING ||
                ((it.status == Status.QUEUED || it.status == Status.ADDED) && it.error != Error.NO_NETWORK_CONNECTION)
            }

            // Check if there are any paused or waiting downloads
            val hasNonActiveDownloads = downloads.any {
                // Uses the same paused-or-waiting test as the restore in onCreate.
                it.status == Status.PAUSED ||
                (it.status == Status.QUEUED && it.error == Error.NO_NETWORK_CONNECTION)
            }

            when {
                activeDownload != null -> {
                    Log.i(TAG, "stopSelfIfNoActiveDownloads: Active download present (${activeDownload.status}). Ensuring foreground.")
                    // Promotes the service only if it is not already foreground.
                    ensureServiceInForegroundForDownload(activeDownload.id, "active download status=${activeDownload.status}")
                }
                hasNonActiveDownloads -> {
                    // Don't keep service in foreground for paused/waiting-network downloads
                    Log.i(TAG,
                        "stopSelfIfNoActiveDownloads: All downloads paused or waiting on network. Dropping foreground while keeping service alive."
                    )
                    // The service stays alive without a foreground notification while every
                    // download is paused or waiting for the network.
                    leaveForegroundIfIdle("all downloads paused or waiting for network")
                }
                else -> {
                    // Only stop if we have no active or paused/pending downloads
                    Log.i(
                        TAG,
                        "stopSelfIfNoActiveDownloads: No active or paused downloads remain. Stopping service."
                    )
                    // Nothing is left that the service would resume or watch.
                    stopServiceSafely()
                }
            }
        }
    }

    override fun onDestroy() {
        // Cleanup steps are wrapped separately, so a failure in one step does not skip the later
        // ones.
        super.onDestroy()
        val startTime = System.currentTimeMillis()
        Log.i(TAG, "onDestroy: Starting cleanup at $startTime")

        // FetchManager.getFetch() outlives the service, so the listener must be removed or Fetch would
        // keep calling into the destroyed instance.
        try {
            // Remove fetch listener
            fetch.removeListener(fetchListener)
            Log.d(TAG, "onDestroy: Fetch listener removed successfully")
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: Error removing fetch listener: ${e.message}", e)
        }

        // This ends any coroutine still running in serviceScope.
        try {
            // Cancel service scope
            serviceScope.cancel()
            Log.d(TAG, "onDestroy: Service scope cancelled")
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: Error cancelling scope: ${e.message}", e)
        }

        // Clear application reference
        (application as? ElneViaApplication)?.downloadService = null

        // Only downloads still in the map are cancelled. Completed or failed downloads removed
        // from the map earlier keep their dismissible notifications.
        try {
            // Cancel only this service's notifications, not all notifications
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Cancel download progress notifications for downloads managed by this service
            downloadProgressFlows.keys.forEach { downloadId ->
                notificationManager.cancel(downloadId)
            }

            // Cancel the service foreground notification
            notificationManager.cancel(SERVICE_NOTIFICATION_ID)

            // The count is logged before the map is cleared below.
            Log.d(TAG, "onDestroy: Download-related notifications cancelled (${downloadProgressFlows.size} download + 1 service)")
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: Error cancelling notifications: ${e.message}", e)
        }

        // Clear all maps
        downloadProgressFlows.clear()
        // Clearing the maps drops every remaining progress flow and throttle entry held by this
        // instance.
        progressThrottleMap.clear()

        // The logged time measures only the cleanup done in this method.
        val endTime = System.currentTimeMillis()
        Log.i(TAG, "onDestroy: Cleanup completed in ${endTime - startTime}ms")
    }
}
