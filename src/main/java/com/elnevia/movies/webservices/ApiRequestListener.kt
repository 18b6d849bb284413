/*
 * Callbacks for ApiRequestGenerator results; onCallInitialized has an empty default.
 */
package com.elnevia.movies.webservices

interface ApiRequestListener {
    fun onResponse(response: ByteArray)
    fun onError(error: Throwable)
    fun onCallInitialized() {

    }
}
