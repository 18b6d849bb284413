// Stands in for com.google.android.gms.common.GoogleApiAvailabilityLight (play-services-basement).
// There is no Play-services app to check on this host: Google's services are the stand-ins beside
// this file, so they are always available.
package com.google.android.gms.common

import android.content.Context
import android.content.Intent

class GoogleApiAvailabilityLight {
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    fun isUserResolvableError(errorCode: Int): Boolean = false

    fun getErrorString(errorCode: Int): String = "UNKNOWN_ERROR_CODE($errorCode)"

    fun getErrorResolutionIntent(context: Context?, errorCode: Int, trackingSource: String?): Intent? = null

    companion object {
        private val instance = GoogleApiAvailabilityLight()

        @JvmStatic
        fun getInstance(): GoogleApiAvailabilityLight = instance
    }
}
