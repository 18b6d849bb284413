/*
 * Sends one like to the server as a background WorkManager job. It reads likeID and the movie,
 * series and episode IDs from the input data and builds "save-like" request parameters. It adds
 * the userID only when a user is logged in, then posts the request with this worker as the
 * listener. Errors from the post and from parsing the response both go to onError, which logs
 * them, reports them to analytics and shows a toast.
 */
package com.elnevia.movies.background

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiRequestGenerator
import com.elnevia.movies.webservices.ApiRequestListener
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LikeSynchronizer(ctx: Context, params: WorkerParameters)
    : CoroutineWorker(ctx, params), ApiRequestListener {

    override suspend fun doWork(): Result {

        return withContext(Dispatchers.IO) {
            val data = inputData
            val userManager = UserManager(applicationContext)

            val likeID = data.getString("likeID")
            // An ID missing from the input data is sent as 0.
            val movieID = data.getInt("movieID", 0)
            val seriesID = data.getInt("seriesID", 0)
            val episodeID = data.getInt("episodeID", 0)

            var parameters = ApiRequestParameters("save-like", applicationContext)
                .put("likeID", likeID)
                .put("movieID", movieID)
                .put("seriesID", seriesID)
                .put("episodeID", episodeID)

            if (userManager.isUserLoggedIn()) {
                // The !! relies on getUserAccount returning an account whenever isUserLoggedIn is
                // true.
                parameters = parameters.put("userID", userManager.getUserAccount()!!.userID)
            }

            try {
                // Success is returned as soon as postRequest returns without throwing. The
                // server's reply is handled separately in onResponse.
                ApiRequestGenerator().postRequest(parameters, this@LikeSynchronizer)
            } catch (exception: Exception) {
                onError(exception)
                // A thrown error ends the job with failure, so WorkManager will not retry this
                // like.
                return@withContext Result.failure()
            }

            Result.success()
        }

    }

    override fun onError(error: Throwable) {
        // A null or blank message is replaced by "Unspecified Error", so the log text is never
        // empty.
        Log.e("ElneVia.LikeSynchronizer.onError", (if (error.message != null && error.message!!.trim().isNotEmpty()) error.message else "Unspecified Error")!!, error)
        AnalyticsUtility.getInstance(applicationContext).logError(error)
        // doWork runs on the IO dispatcher, so the toast is posted to the main looper to be shown
        // from the UI thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(applicationContext, "Unable to save like to server", Toast.LENGTH_LONG).show()
        }
    }

    override fun onResponse(response: ByteArray) {
        try {
            // Any Throwable from parseBasicResponse is sent to onError, so a bad server reply also
            // produces the log, analytics entry and toast.
            ElneViaUtility.parseBasicResponse(response)
        } catch (throwable: Throwable) {
            onError(throwable)
        }
    }

}
