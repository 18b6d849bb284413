/*
 * Sends the change-password POST request to the given endpoint, with the screen acting as the
 * listener for the response.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.webservices.ApiRequestGenerator
import com.elnevia.movies.webservices.ApiRequestListener
import com.elnevia.movies.webservices.ApiRequestParameters

suspend fun postChangePasswordRequest(
    endpoint: ApiRequestParameters,
    screen: ChangePasswordScreen
) {
    val requestGenerator = ApiRequestGenerator()
    // This unchecked cast throws ClassCastException if the screen does not implement
    // ApiRequestListener.
    val requestListener = screen as ApiRequestListener
    requestGenerator.postRequest(params = endpoint, listener = requestListener)
}
