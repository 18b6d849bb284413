/*
 * Wraps Firebase Crashlytics and Analytics around a stored context: logError copies the "gcm.key"
 * preference, if set, into a Crashlytics custom key, adds the log text only when it is non-blank
 * after trimming, then records the throwable. logEvent passes events straight to Analytics.
 */
package com.elnevia.movies.util

import android.content.Context
import android.os.Bundle
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

class AnalyticsUtility private constructor(private val ctx: Context) {

    fun logError(error: Throwable, log: String? = null) {
        FirebaseCrashlytics.getInstance().apply {
            PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString("gcm.key", null)?.let {
                    setCustomKey("gcm.key", it)
                }
            log?.let { if (it.trim().isNotEmpty()) log(it) }
            recordException(error)
        }
    }

    fun logEvent(eventName: String, params: Bundle) {
        val analytics = FirebaseAnalytics.getInstance(ctx)
        analytics.logEvent(eventName, params)
    }

    companion object {
        @JvmStatic
        fun getInstance(ctx: Context): AnalyticsUtility {
            // Each call builds a new wrapper and caches nothing, so instances share no state
            // beyond the context each holds.
            return AnalyticsUtility(ctx)
        }
    }
}
