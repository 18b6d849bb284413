// Stands in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics): log lines
// and non-fatal reports, with the custom keys set so far, go to the log (tag "FirebaseCrashlytics")
// instead of Google's servers.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    private val customKeys = LinkedHashMap<String, String>()

    @Synchronized
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }

    @Synchronized
    fun recordException(throwable: Throwable) {
        Log.e(TAG, "non-fatal, keys $customKeys", throwable)
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
