// Stands in for com.google.firebase.installations.FirebaseInstallations (firebase-installations):
// the installation id is made on the device the first time and kept there; no server is asked.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.DeviceStore

class FirebaseInstallations private constructor() {
    val id: Task<String>
        get() = Tasks.forResult(DeviceStore.getOrMake("installation.id", 16))

    companion object {
        private val instance = FirebaseInstallations()

        @JvmStatic
        fun getInstance(): FirebaseInstallations = instance
    }
}
