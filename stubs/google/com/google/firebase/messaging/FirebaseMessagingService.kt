// Stands in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): the
// service that is told of a new token. No messages arrive on this host and the stand-in token never
// changes, so nothing calls it here.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
