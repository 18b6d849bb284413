// Part of the Firebase stand-ins: where the installation id and messaging token are kept on the
// device. The real SDK takes the app's context from a content provider that its manifest adds; the
// stand-ins take it from the running application.
package com.google.firebase

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom

internal object DeviceStore {
    private val prefs: SharedPreferences by lazy {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        app.getSharedPreferences("com.google.firebase.stub", Context.MODE_PRIVATE)
    }

    /** The value kept under [key], made from [bytes] random bytes the first time. */
    @Synchronized
    fun getOrMake(key: String, bytes: Int): String {
        prefs.getString(key, null)?.let { return it }
        val random = ByteArray(bytes).also { SecureRandom().nextBytes(it) }
        val value = Base64.encodeToString(random, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        prefs.edit().putString(key, value).apply()
        return value
    }
}
