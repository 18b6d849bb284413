/*
 * Sends one playback watch record to the server as a background WorkManager job. doWork reads the
 * watch ID, date, content IDs, duration, position and completion flag from the input data. It
 * packs them into an "add-watch-record" request, adds the user ID when someone is logged in, and
 * posts it with this worker as the listener. Errors from posting, or from parsing the reply in
 * onResponse, are sent to onError, which logs them, reports them to analytics and shows a toast.
 */
package com.elnevia.movies.background

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.elnevia.movies.entities.User
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiRequestGenerator
import com.elnevia.movies.webservices.ApiRequestListener
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WatchRecordSynchronizer(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params),ApiRequestListener{

    /**
     * The Result reflects only whether postRequest threw, so a bad server reply handled in
     * onResponse still leaves it as success.
     */
    override suspend fun doWork(): Result  = withContext(Dispatchers.IO){
        val data = inputData
        val ctx: Context  = applicationContext
        val userUtility = UserManager(ctx)

        //get worker parameter values
        val watchID = data.getString("watchID")
        // With no watchDate in the input, the time at which the job runs is used instead of the
        // time playback happened.
        val watchDate = data.getLong("watchDate", System.currentTimeMillis())
        val movieID = data.getInt("movieID", 0)
        val episodeID = data.getInt("episodeID", 0)
        // Duration and position default to 0 and completed to false, so a record built from empty
        // input reports zero progress.
        val totalContentDuration = data.getLong("totalContentDuration", 0)
        val watchPosition = data.getLong("watchPosition", 0)
        val completed = data.getBoolean("completed", false)

        var parametersBuilder: ApiRequestParameters = ApiRequestParameters("add-watch-record", applicationContext)
            .put("watchID", watchID)
            .put("watchDate", watchDate)
            .put("movieID", movieID)
            .put("episodeID", episodeID)
            .put("totalContentDuration", totalContentDuration)
            .put("watchPosition", watchPosition)
            .put("completed", completed)

        // The userID is added only when a user is logged in; otherwise the record is sent without
        // one.
        if(userUtility.isUserLoggedIn())
            parametersBuilder = parametersBuilder.put("userID", (userUtility.getUserAccount() as User).userID)

        try {
            ApiRequestGenerator().postRequest(parametersBuilder, this@WatchRecordSynchronizer)
        } catch (e: Exception) {
            onError(e)
            // Result.failure makes WorkManager end the job without retrying.
            return@withContext Result.failure()
        }

        return@withContext Result.success()
    }

    override fun onError(error: Throwable) {
        val message = error.message ?: "Unspecified Error"
        // Blank messages like " " fall back to "Unspecified Error", so the log line is never
        // empty.
        Log.e("ElneVia.WatchRecordSynchronizer.onError", if (message.trim().isNotEmpty()) message else "Unspecified Error", error)
        AnalyticsUtility.getInstance(applicationContext).logError(error)
        // Posting to the main looper lets the toast show even when onError is called from the IO
        // thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(applicationContext, "Unable to save watch record to server", Toast.LENGTH_LONG).show()
        }
    }

    override fun onResponse(response: ByteArray) {
        try {
            // Parse errors in the reply are caught and passed to onError.
            ElneViaUtility.parseBasicResponse(response)
        } catch (e: Throwable) {
            onError(e)
        }
    }
}
