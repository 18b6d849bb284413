/*
 * Sets up app-wide services when the process starts: it begins loading the API URL, initialises
 * the network client and the Fetch download engine, creates the notification channel, schedules a
 * daily cleanup job, restarts the download service for unfinished downloads and runs a subcategory
 * migration in the background. Both coroutine scopes share one SupervisorJob, so onTerminate
 * cancels them together. Failures from every step go through handleError, which logs them and
 * shows a toast. The download managers are lazy and are built on first access, and they share a
 * single DownloadStateManager.
 */
package com.elnevia.movies

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.media.RingtoneManager
import android.util.Log
import android.widget.Toast

import androidx.work.Configuration

import com.elnevia.movies.background.DownloadService
import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.managers.FetchManager
import com.elnevia.movies.managers.GlobalDownloadStatusManager
import com.elnevia.movies.util.ApiUrlManager
import com.elnevia.movies.webservices.RetrofitClient
import com.tonyodev.fetch2.Status

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ElneViaApplication : Application(), Configuration.Provider {
    var downloadService: DownloadService? = null

    /**
     * A SupervisorJob keeps one failing child from cancelling its siblings or the scope.
     * Cancelling it stops every coroutine in both scopes below.
     */
    private val applicationJob = SupervisorJob()
    /**
     * Runs on the main thread, so UI work such as the toasts in handleError goes here. The handler
     * catches uncaught failures from coroutines started with launch.
     */
    private val applicationScope = 
        CoroutineScope(Dispatchers.Main + applicationJob + CoroutineExceptionHandler { _, throwable ->
            handleError(throwable, "Unhandled coroutine error in applicationScope")
        })
    
    // Separate scope for IO operations
    private val ioScope = 
        CoroutineScope(Dispatchers.IO + applicationJob + CoroutineExceptionHandler { _, throwable ->
            handleError(throwable, "Unhandled coroutine error in ioScope")
        })
    
    // Singleton instances
    val downloadStateManager: DownloadStateManager by lazy {
        DownloadStateManager()
    }
    
    val downloadedContentManager: DownloadedContentManager by lazy {
        DownloadedContentManager(applicationContext).apply {
            // Assigns the shared state manager, so first touching this property also builds
            // downloadStateManager if it does not exist yet.
            downloadStateManager = this@ElneViaApplication.downloadStateManager
        }
    }
    
    val globalDownloadStatusManager: GlobalDownloadStatusManager by lazy {
        // Receives the same lazily built state manager that downloadedContentManager uses.
        GlobalDownloadStatusManager.getInstance(
            downloadStateManager
        )
    }
    
    override val workManagerConfiguration: Configuration = Configuration.Builder().build()
    
    override fun onCreate() {
        super.onCreate()
        
        // 1. Initialize ApiUrlManager
        ApiUrlManager.initialLoadAndCacheAsync(applicationContext, ioScope)
        
        // 2. Initialize RetrofitClient
        RetrofitClient.initialize(this)
        
        // 3. Initialize FetchManager
        FetchManager.initialize(this)
        
        // 4. Create notification channel
        createNotificationChannel()
        
        // 5. Schedule periodic download state cleanup
        scheduleDownloadStateCleanup()

        // 6. Start DownloadService for downloads that are still active
        ensureDownloadServiceForActiveDownloads()

        // 7. Run SubCategory migration for existing data
        ioScope.launch {
            // Runs on the IO dispatcher so onCreate is not blocked. Exceptions are caught here,
            // which means the scope's handler never sees them, but the user still gets a toast.
            try {
                val migrationManager = com.elnevia.movies.managers.SubCategoryManager(this@ElneViaApplication)
                migrationManager.migrateExistingSubCategories()
                android.util.Log.i("ElneViaApplication", "SubCategory migration completed successfully")
            } catch (e: Exception) {
                handleError(e, "SubCategory migration failed")
            }
        }
    }
    
    private fun createNotificationChannel() {
        try {
            // The !! throws if the service is missing, and the catch below turns that into a
            // logged error and a toast.
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            
            val groupName = "Elnevia"
            // The group and the channel use the same id string. Running this again on later
            // launches is allowed, because Android ignores or only partly updates a group or
            // channel that already exists.
            notificationManager.createNotificationChannelGroup(NotificationChannelGroup("com.elnevia.movies", groupName))
            
            val channelId = "com.elnevia.movies"
            val channelName = "Elnevia"
            val importanceHigh = NotificationManager.IMPORTANCE_HIGH
            
            val notificationChannel = NotificationChannel(channelId, channelName, importanceHigh).apply {
                description = getString(R.string.app_name)
                // Passing null AudioAttributes lets the platform pick its default attributes for
                // the notification sound.
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null)
                enableVibration(true)
                enableLights(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setGroup("com.elnevia.movies")
                setImportance(NotificationManager.IMPORTANCE_HIGH)
            }
            
            notificationManager.createNotificationChannel(notificationChannel)
            Log.i("ElneVia.ElneViaApplication.createNotificationChannel", "Created notification channel")
        } catch (e: Exception) {
            handleError(e, "Failed to create notification channel")
        }
    }
    
    /**
     * Can be called from any thread. A Toast needs the main thread, so the message is posted
     * through the Main-dispatched applicationScope, and the message text is shown to the user as
     * given.
     */
    private fun handleError(throwable: Throwable, message: String = "An unexpected error occurred") {
        Log.e("ElneViaApplication", message, throwable)
        applicationScope.launch {
            Toast.makeText(
                this@ElneViaApplication,
                message,
                Toast.LENGTH_LONG
            ).show()
        }
    }
    
    /**
     * Android calls onTerminate only in emulated processes, so on real devices this cancellation
     * and closeFetch may never run.
     */
    override fun onTerminate() {
        super.onTerminate()
        applicationJob.cancel()
        FetchManager.closeFetch()
    }
    
    /**
     * Schedule periodic cleanup worker for download state
     */
    private fun scheduleDownloadStateCleanup() {
        // The job repeats once a day, and WorkManager holds it back while the battery is low.
        val cleanupWork = androidx.work.PeriodicWorkRequestBuilder<com.elnevia.movies.background.DownloadStateCleanupWorker>(
            1, java.util.concurrent.TimeUnit.DAYS // Run every 24 hours
        )
            .setConstraints(
                androidx.work.Constraints.Builder()
                    .setRequiresBatteryNotLow(true) // Only run when battery not low
                    .build()
            )
            .addTag(DOWNLOAD_STATE_CLEANUP_TAG)
            .build()
            
        // KEEP leaves an already enqueued job with this name in place, so calling this on every
        // launch does not reset the schedule.
        androidx.work.WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            DOWNLOAD_STATE_CLEANUP_TAG,
            androidx.work.ExistingPeriodicWorkPolicy.KEEP,
            cleanupWork
        )
    }

    private fun ensureDownloadServiceForActiveDownloads() {
        try {
            // The results arrive later in a callback. The outer catch only covers failures thrown
            // while requesting the downloads. Failures inside the callback are only logged, with
            // no toast.
            FetchManager.getFetch().getDownloads { downloads ->
                try {
                    val activeDownloads = downloads.filter { download ->
                        download.status in ACTIVE_FETCH_STATUSES
                    }
                    for (download in activeDownloads) {
                        // There is one start call per matching download. For example, two
                        // downloads that are DOWNLOADING and one that is QUEUED lead to three
                        // calls, each with its own id.
                        DownloadService.start(applicationContext, download.id)
                    }
                } catch (startError: Exception) {
                    Log.e("ElneViaApplication", "Failed to start service from background callback", startError)
                }
            }
        } catch (e: Exception) {
            handleError(e, "Failed to prewarm download service for active downloads")
        }
    }

    companion object {
        private const val DOWNLOAD_STATE_CLEANUP_TAG = "download_state_cleanup"
        /**
         * Only these three statuses count as active, so any download with another status, such as
         * paused, completed or failed, does not restart the service.
         */
        private val ACTIVE_FETCH_STATUSES = setOf(
            Status.DOWNLOADING,
            Status.QUEUED,
            Status.ADDED
        )
    }
}
