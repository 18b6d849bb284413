/*
 * Routes a screen's download and playback requests for movies and episodes, using the activity it
 * was built with for toasts, intents and the coroutine scope. The entry points first branch on the
 * device's API level: below 29, 33 and up, or 29 through 32. Playback always ends by starting
 * MoviePlayerScreen with a single ID extra. A downloaded movie goes through checkPlayPermissions
 * before launch, while a streamed movie or any episode launches directly. Recording a download
 * start posts a JSON request on the IO dispatcher, tied to the activity's lifecycle.
 */
package com.elnevia.movies.util

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import com.elnevia.movies.R
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.managers.DownloadedContentManager
import com.elnevia.movies.ui.ActivityBase2
import com.elnevia.movies.ui.MoviePlayerScreen
import com.elnevia.movies.util.ElneViaConstants.IntentConstants
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class ContentActionHelper(private val activity: ActivityBase2, private val downloadedContentManager: DownloadedContentManager) {

    /**
     * The caller passes Compose state, and setting its value to true is how this method asks the
     * UI to show the download dialog; each of the three API branches ends by setting it.
     */
    fun checkDownloadPermissions(showDownloadDialog: MutableState<Boolean>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // API < 29
            checkWriteExternalStoragePermission(showDownloadDialog)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33+
            checkReadMediaVideoPermission(showDownloadDialog)
        } else { // API 29, 30, 31, 32
            showDownloadDialog.value = true
        }
    }

    private fun checkWriteExternalStoragePermission(showDownloadDialog: MutableState<Boolean>) {
        showDownloadDialog.value = true
    }

    private fun checkReadMediaVideoPermission(showDownloadDialog: MutableState<Boolean>) {
        showDownloadDialog.value = true
    }

    fun downloadMovieContent(
        movie: Movie,
        movieFile: ContentResolution,
        onDownloadEnqueued: (Long) -> Unit,
        onDownloadFailed: (Long, Int, String?) -> Unit
    ) {
        Log.d("ContentActionHelper", "downloadMovieContent() - Start. FileID: ${movieFile.fileID}, Format: ${movieFile.format}")
        // Any state other than MEDIA_MOUNTED stops here with the cantDetectExternalStorageLabel
        // toast, including a card mounted read-only (MEDIA_MOUNTED_READ_ONLY).
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            Toast.makeText(activity, R.string.cantDetectExternalStorageLabel, Toast.LENGTH_LONG).show()
            return
        }
        showToast("Download functionality coming soon!")
    }

    fun downloadEpisodeContent(
        episode: Episode,
        episodeFile: ContentResolution,
        onDownloadEnqueued: (Long) -> Unit,
        onDownloadFailed: (Long, Int, String?) -> Unit
    ) {
        Log.d("ContentActionHelper", "downloadEpisodeContent() - Start. EpisodeID: ${episode.episodeID}, FileID: ${episodeFile.fileID}")
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            Toast.makeText(activity, R.string.cantDetectExternalStorageLabel, Toast.LENGTH_LONG).show()
            return
        }
        showToast("Episode download coming soon!")
    }

    /**
     * In all three branches the callback runs synchronously within this call, so it has finished
     * before checkPlayPermissions returns.
     */
    fun checkPlayPermissions(onPermissionGranted: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // API < 29
            checkReadExternalStoragePermissionLegacy(onPermissionGranted)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33+
            checkReadMediaVideoPermissionForPlay(onPermissionGranted)
        } else { // API 29, 30, 31, 32
            onPermissionGranted()
        }
    }

    // Currently grants without checking
    private fun checkReadExternalStoragePermissionLegacy(onPermissionGranted: () -> Unit) {
        onPermissionGranted()
    }

    // Currently grants without checking
    private fun checkReadMediaVideoPermissionForPlay(onPermissionGranted: () -> Unit) {
        onPermissionGranted()
    }

    /**
     * Only a movie that downloadedContentManager reports as downloaded, looked up by movieID, goes
     * through checkPlayPermissions. Both paths hand MoviePlayerScreen only the movie ID.
     */
    fun playMovie(movie: Movie) {
        if (downloadedContentManager.isMovieDownloaded(movie.movieID)) {
            checkPlayPermissions {
                launchMoviePlayer(movie.movieID)
            }
        } else {
            launchMoviePlayer(movie.movieID)
        }
    }

    /**
     * Episodes skip both the downloaded check and the permission step and always launch the
     * player.
     */
    fun playEpisode(episode: Episode) {
        launchEpisodePlayer(episode.episodeID)
    }

    /**
     * Movies and episodes open the same player screen; the two launchers differ only in the extra
     * key, IntentConstants.MOVIE_ID or EPISODE_ID.
     */
    private fun launchMoviePlayer(movieID: Int) {
        val intent = Intent(activity, MoviePlayerScreen::class.java).putExtra(IntentConstants.MOVIE_ID, movieID)
        activity.startActivity(intent)
    }

    private fun launchEpisodePlayer(episodeID: Int) {
        val intent = Intent(activity, MoviePlayerScreen::class.java).putExtra(IntentConstants.EPISODE_ID, episodeID)
        activity.startActivity(intent)
    }

    private fun recordDownloadStart(movieId: Int, fileId: Int, format: String?) {
        Log.d("ContentActionHelper", "Attempting to record download start for movieID: $movieId, fileID: $fileId, format: $format")
        // A fileId of zero or below stops after the debug log with no network call; for example,
        // fileId 0 returns here.
        if (fileId <= 0) return

        // The coroutine runs on Dispatchers.IO inside the activity's lifecycleScope, so the
        // blocking call stays off the main thread and is cancelled when the activity is destroyed.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The action string matches RequestActions.RECORD_DOWNLOAD. format may be null and
                // is passed on as given.
                val requestParams = ApiRequestParameters("record-download", activity)
                    .put("movieID", movieId)
                    .put("fileID", fileId)
                    .put("format", format)
                    .build()

                // The built parameters become the request body with an application/json media
                // type.
                val requestBody = requestParams.toRequestBody("application/json".toMediaTypeOrNull())
                // execute() blocks until the response arrives, which this code can do because it
                // is already on the IO dispatcher.
                val response = ApiClient.apiService.recordDownload(requestBody).execute()

                if (response.isSuccessful) {
                    Log.i("ContentActionHelper", "Successfully recorded download start for movieID: $movieId, fileID: $fileId")
                } else {
                    // errorBody() can be null, in which case the log shows "Unknown error" in its
                    // place.
                    val errorBodyString = response.errorBody()?.string() ?: "Unknown error"
                    Log.e("ContentActionHelper", "Failed to record download start. Code: ${response.code()}, Error: $errorBodyString")
                }
            } catch (e: Exception) {
                // Any exception, whether from building the request or from the network, is logged
                // and dropped here. The caller has already returned and never learns of the
                // failure.
                Log.e("ContentActionHelper", "Network error recording download start: ${e.message}", e)
            }
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
