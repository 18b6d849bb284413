/*
 * Handles Firebase Cloud Messaging token refreshes by saving the new token under gcm.key in the
 * default shared preferences and sending an update-gcm-token request that carries the old token.
 * Nothing is saved or sent when no earlier token is stored or it is blank. The response bytes go
 * through ElneViaUtility.parseBasicResponse, and a parse failure or request error is logged to
 * analytics and shown as a long toast.
 */
package com.elnevia.movies.services

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiRequestGenerator
import com.elnevia.movies.webservices.ApiRequestListener
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.runBlocking

class GCMMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    private fun TAG(line: String) : String {
        return "ElneVia.GCMMessagingService.$line"
    }
    override fun onNewToken(token: String) {
        Log.i(TAG("onNewToken"), "Got new gcm token")
        val ctx: Context = this
        val settings = PreferenceManager.getDefaultSharedPreferences(ctx)
        val oldGCM = settings.getString("gcm.key", null)
        if (oldGCM != null && oldGCM.trim().isNotEmpty()) {
            // commit writes synchronously, so the new token is persisted before the request is
            // built.
            settings.edit().putString("gcm.key", token).commit()
            val params = ApiRequestParameters("update-gcm-token", ctx)
                .put("oldGCM", oldGCM)
            val listener = object: ApiRequestListener {
                override fun onError(error: Throwable) {
                    val errorMessage = error.message ?: "Unspecified Error"
                    // A null message and a whitespace-only message both fall back to the same
                    // placeholder text.
                    val dispErrMsg = if (errorMessage.trim().isEmpty()) "Unspecified Error" else errorMessage
                    AnalyticsUtility.getInstance(this@GCMMessagingService).logError(error, dispErrMsg)
                    Toast.makeText(this@GCMMessagingService, dispErrMsg, Toast.LENGTH_LONG).show()
                }

                override fun onResponse(response: ByteArray) {
                    try {
                        ElneViaUtility.parseBasicResponse(response)
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }
            }
            // runBlocking holds the calling thread until the request block completes.
            runBlocking { ApiRequestGenerator().postRequest(params, listener) }
        }
    }
}
