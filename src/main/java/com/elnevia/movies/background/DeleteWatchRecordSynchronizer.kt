/*
 * Runs as a WorkManager background job that asks the server to delete one watch record, identified
 * by the "watchID" input value. doWork posts the request on the IO dispatcher and registers this
 * worker as its listener. onResponse checks the reply. Any failure, from the call or from parsing,
 * is funnelled into onError, which logs it, reports it to analytics and tells the user with a
 * toast.
 */
package com.elnevia.movies.background

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiRequestGenerator
import com.elnevia.movies.webservices.ApiRequestListener
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteWatchRecordSynchronizer(
    ctx: Context,
    params: WorkerParameters
) : CoroutineWorker(ctx, params), ApiRequestListener {

    override fun onCallInitialized() {
        super<ApiRequestListener>.onCallInitialized()
    }

    /**
     * Exceptions from postRequest are caught here, reported through onError and turned into a
     * failure result without a retry; otherwise the job succeeds.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // getString returns null if no "watchID" was placed in the work's input data.
        val apiRequestParameters = ApiRequestParameters("delete-watch-record", applicationContext)
            .put("watchID", inputData.getString("watchID"))

        try {
            //Sync by waiting for the request to complete
            ApiRequestGenerator().postRequest(apiRequestParameters, this@DeleteWatchRecordSynchronizer)

            return@withContext Result.success()
        }
        catch (exception: Exception) {
            //Forward the exception to the listener for handling
            onError(exception)

            return@withContext Result.failure()
        }
    }

    override fun onError(error: Throwable) {
        // Null or blank messages, such as " ", become "Unspecified Error" so that the log line
        // always carries some text.
        val errorMessage =
            if (error.message == null || error.message!!.trim().isEmpty()) "Unspecified Error" else error.message!!
        Log.e("ElneVia.DeleteWatchRecordSynchronizer.onError", errorMessage, error)

        AnalyticsUtility.getInstance(applicationContext).logError(error)

        // The toast is posted to the main looper because this worker does its work on the IO
        // dispatcher, where no looper is guaranteed.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(applicationContext, "Unable to delete watch record on server", Toast.LENGTH_LONG).show()
        }
    }

    override fun onResponse(response: ByteArray) {
        // The parsed value is unused. Any Throwable is caught and sent to onError without being
        // rethrown, so parse failures stay inside this callback.
        try {
            ElneViaUtility.parseBasicResponse(response)

            //No results for the time being
        }
        catch (exception: Throwable) {
            //Forward the exception to the listener for handling
            onError(exception)
        }
    }
}
