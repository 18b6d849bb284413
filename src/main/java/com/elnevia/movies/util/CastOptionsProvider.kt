/*
 * Builds the Cast framework configuration. The media notification and the expanded controller both
 * open the library's ExpandedControllerActivity. The receiver application id is read from a string
 * resource on every call, so the Cast app it targets is set by resources rather than code.
 */
package com.elnevia.movies.util

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.elnevia.movies.R

class CastOptionsProvider : OptionsProvider {
    @SuppressLint("PrivateResource", "VisibleForTests")
    override fun getCastOptions(context: Context): CastOptions {
        val notificationOptions = NotificationOptions.Builder()
            .setTargetActivityClassName(ExpandedControllerActivity::class.java.name)
            .build()

        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(ExpandedControllerActivity::class.java.name)
            .build()

        return CastOptions.Builder()
            .setCastMediaOptions(mediaOptions)
            .setStopReceiverApplicationWhenEndingSession(true)
            .setReceiverApplicationId(context.getString(R.string.castAppID))
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? {
        // Null means no session providers are added beyond those the framework sets up itself.
        return null
    }
}
