/*
 * Sends a JSON POST to a fixed backend URL on the IO dispatcher and reports the outcome to an
 * ApiRequestListener on the main thread. postRequestProc checks connectivity, calls
 * onCallInitialized on the IO thread, writes the body from ApiRequestParameters.build and reads
 * the reply into bytes. A status of 200 or 201 leads to onResponse. Any other status, no
 * connectivity or any thrown error leads to onError, and both callbacks are posted through a
 * main-looper Handler. The finally block closes the streams and disconnects whatever the outcome.
 */
package com.elnevia.movies.webservices

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.elnevia.movies.R
import com.elnevia.movies.util.ElneViaConstants
import com.elnevia.movies.util.ElneViaUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection

class ApiRequestGenerator {
    /**
     * Bound to the main looper so listener callbacks run on the UI thread, not on the IO worker.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Returns once the request finishes, but the callbacks are posted and may run after this
     * returns.
     */
    suspend fun postRequest(params: ApiRequestParameters, listener: ApiRequestListener?) {
        withContext(Dispatchers.IO) {
            postRequestProc(params, listener)
        }
    }

    private fun postRequestProc(params: ApiRequestParameters, listener: ApiRequestListener?) {
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var dataOutputStream: OutputStream? = null
        var responseString: ByteArray
        try {
            // The offline case throws into the catch below, so it reaches onError like a network
            // failure, and onCallInitialized is not called.
            if (!ElneViaUtility.isActiveConnectionAvailable(params.context())) {
                throw Exception(params.context().getString(R.string.noActiveInternetConnectionErrorLabel))
            } else {
                listener?.onCallInitialized()
                val url = URL("https://backend.example/ElneVia/")
                // The connection is wrapped for Firebase Performance monitoring; if the first
                // wrapped connection is not an HttpsURLConnection, a second one is opened and
                // wrapped, and both paths are cast to HttpURLConnection.
                connection = ((FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection) as? HttpsURLConnection
                    ?: FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection) as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.useCaches = false
                connection.setRequestProperty("User-Agent", "ElneVia-Android-Client")
                connection.setRequestProperty("Content-Language", "en-US")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.connectTimeout = ElneViaConstants.GeneralConstants.HTTP_CONNECTION_TIMEOUT
                connection.readTimeout = ElneViaConstants.GeneralConstants.HTTP_READ_TIMEOUT
                Log.i("ElneVia.ApiRequestGenerator.postRequestProc", "Opening url: https://backend.example/ElneVia/")
                // build writes the fixed fields into the parameter map each time, so the second
                // call for logging repeats that work and re-reads preferences.
                val postData: ByteArray = params.build().encodeToByteArray()
                Log.i("ElneVia.ApiRequestGenerator.postRequestProc", "Posting data: ${params.build()}")
                connection.setRequestProperty("Content-Length", postData.size.toString())
                // Fixed-length mode streams the body without buffering and needs the exact byte
                // count, e.g. "é" counts as 2 bytes, not 1 character.
                connection.setFixedLengthStreamingMode(postData.size)
                dataOutputStream = connection.outputStream
                dataOutputStream.write(postData)
                dataOutputStream.flush()
                // HTTP_OK is 200 and HTTP_ACCEPTED is 202, so only 200 and 201 succeed; a 204, for
                // example, goes to the error branch.
                if (HttpURLConnection.HTTP_OK <= connection.responseCode && connection.responseCode < HttpURLConnection.HTTP_ACCEPTED) {
                    inputStream = connection.inputStream
                    responseString = getResponseString(inputStream)
                    if (listener != null) {
                        handler.post { listener.onResponse(responseString) }
                    }
                } else {
                    // errorStream can be null; getResponseString then returns an empty array, so
                    // the message ends with "Error: ".
                    inputStream = connection.errorStream
                    throw Exception("Invalid http status code: ${connection.responseCode} Error: ${String(getResponseString(inputStream))}")
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable sends even Errors, not only Exceptions, to onError.
            if (listener != null) {
                handler.post { listener.onError(e) }
            }
            Log.e("ElneVia.ApiRequestGenerator.postRequestProc", e.message, e)
        } finally {
            // The output stream, then the input stream, then the connection are released; each is
            // null if the failure came before it was set.
            dataOutputStream?.close()
            inputStream?.close()
            connection?.disconnect()
        }
    }

    /**
     * A null stream yields an empty array, and use closes the stream after reading, before the
     * finally block closes it again.
     */
    private fun getResponseString(inputStream: InputStream?): ByteArray {
        if (inputStream == null) {
            return ByteArray(0)
        } else {
            (inputStream as? BufferedInputStream ?: BufferedInputStream(inputStream, 8192)).use {
                return it.readBytes()
            }
        }
    }
}
