package com.elnevia.movies.managers

import android.content.Context
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration

/**
 * Holds the app's one Fetch instance. DownloadService posts its own notifications, so Fetch is only
 * told where to keep its records, how many files to download at once and how often to report.
 */
object FetchManager {
    private const val NAMESPACE = "ElneViaDownloads"
    private const val CONCURRENT_DOWNLOADS = 2
    private const val PROGRESS_INTERVAL_MS = 500L

    private var appContext: Context? = null
    private var instance: Fetch? = null

    @Synchronized
    fun initialize(context: Context) {
        instance?.close()
        appContext = context.applicationContext
        instance = create()
    }

    /** The Fetch instance; made again after closeFetch. */
    @Synchronized
    fun getFetch(): Fetch = instance ?: create().also { instance = it }

    @Synchronized
    fun closeFetch() {
        instance?.close()
        instance = null
    }

    private fun create(): Fetch {
        val context = checkNotNull(appContext) { "FetchManager.initialize was not called" }
        return Fetch.getInstance(
            FetchConfiguration.Builder(context)
                .setNamespace(NAMESPACE)
                .setDownloadConcurrentLimit(CONCURRENT_DOWNLOADS)
                .setProgressReportingInterval(PROGRESS_INTERVAL_MS)
                .build()
        )
    }
}
