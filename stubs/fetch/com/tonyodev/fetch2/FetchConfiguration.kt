// Stand-in for the Fetch download library (fetch2.FetchConfiguration): settings of a Fetch instance.
package com.tonyodev.fetch2

import android.content.Context

class FetchConfiguration private constructor(
    val appContext: Context,
    val namespace: String,
    val concurrentLimit: Int,
    val progressReportingIntervalMillis: Long
) {
    class Builder(context: Context) {
        private val appContext = context.applicationContext
        private var namespace = "LibGlobalFetchLib"
        private var concurrentLimit = 1
        private var progressReportingIntervalMillis = 2_000L

        fun setNamespace(namespace: String) = apply { this.namespace = namespace }
        /**
         * A negative limit is kept in this stub, unlike Fetch, which throws a FetchException.
         */
        fun setDownloadConcurrentLimit(limit: Int) = apply { concurrentLimit = limit }
        fun setProgressReportingInterval(millis: Long) = apply { progressReportingIntervalMillis = millis }
        fun build() = FetchConfiguration(appContext, namespace, concurrentLimit, progressReportingIntervalMillis)
    }
}
