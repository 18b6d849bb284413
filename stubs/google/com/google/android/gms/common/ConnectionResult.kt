// Stands in for com.google.android.gms.common.ConnectionResult (play-services-basement): the status codes.
package com.google.android.gms.common

class ConnectionResult private constructor() {
    companion object {
        const val SUCCESS = 0
    }
}
