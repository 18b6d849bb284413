/*
 * Sends one watch-later entry to the server as a background WorkManager job. doWork reads the
 * entry and content IDs from the job's input data, builds a "save-watch-later-entry" request, adds
 * the user ID when someone is logged in, and posts it with this worker as the listener. Failures,
 * whether thrown while posting or found when parsing the reply in onResponse, go through onError,
 * which logs them, reports them to analytics and shows a toast.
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

class WatchLaterEntrySynchronizer(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params),ApiRequestListener{

    /**
     * Runs on the IO dispatcher, and the Result depends only on whether postRequest throws, since
     * onResponse and onError never change it.
     */
    override suspend fun doWork(): Result  = withContext(Dispatchers.IO) {
        val data = inputData
        val ctx: Context = applicationContext
        val userUtility = UserManager(ctx)

        val entryID = data.getString("entryID")
        // Missing numeric IDs default to 0, while a missing entryID stays null.
        val movieID = data.getInt("movieID", 0)
        val seriesID = data.getInt("seriesID", 0)
        val episodeID = data.getInt("episodeID", 0)

        var parametersBuilder: ApiRequestParameters = ApiRequestParameters("save-watch-later-entry", applicationContext)
            .put("entryID", entryID)
            .put("movieID", movieID)
            .put("seriesID", seriesID)
            .put("episodeID", episodeID)

        // When no user is logged in, the request is sent without a userID key.
        if(userUtility.isUserLoggedIn())
            parametersBuilder = parametersBuilder.put("userID", (userUtility.getUserAccount() as User).userID)

        try {
            ApiRequestGenerator().postRequest(parametersBuilder, this@WatchLaterEntrySynchronizer)
        } catch (e: Exception) {
            onError(e)
            // Result.failure makes WorkManager end this job without retrying it.
            return@withContext Result.failure()
        }

        return@withContext Result.success()
    }

    override fun onError(error: Throwable) {
        val message = error.message ?: "Unspecified Error"
        // A null or blank message, such as "  ", is logged as "Unspecified Error".
        Log.e("ElneVia.WatchLaterEntrySynchronizer.onError", if (message.trim().isNotEmpty()) message else "Unspecified Error", error)
        AnalyticsUtility.getInstance(applicationContext).logError(error)
        // Toast needs a Looper thread, so it is posted to the main looper whatever thread onError
        // runs on.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(applicationContext, "Unable to save watch later entry to server", Toast.LENGTH_LONG).show()
        }
    }

    override fun onResponse(response: ByteArray) {
        try {
            // Any throwable from parsing the reply is routed to onError rather than escaping the
            // callback.
            ElneViaUtility.parseBasicResponse(response)
        } catch (e: Throwable) {
            onError(e)
        }
    }
}
