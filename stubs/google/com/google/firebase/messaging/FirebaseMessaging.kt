// Stands in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): the messaging
// token is made on the device the first time and kept there; no server is asked, and it never changes.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.DeviceStore

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = Tasks.forResult(DeviceStore.getOrMake("messaging.token", 96))

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
