package com.elnevia.movies.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.media3.common.MediaItem
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.managers.EpisodeManager
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.ui.MoviePlayerScreen
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.webservices.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.awaitResponse

/**
 * Shared utility functions for media playback
 */
object PlaybackUtils {

    /**
     * For example, TAG("x") gives "ElneVia.PlaybackUtils.x".
     */
    private fun TAG(msg: String) = "ElneVia.PlaybackUtils.$msg"

    /**
     * Check if multiple stream links are reachable in parallel with a timeout
     * Returns the first working link or null if none work
     */
    suspend fun findWorkingStreamLink(links: List<String>): String? = withContext(Dispatchers.IO) {
        val timeout = 5000L // 5 seconds
        val jobs = links.map { link ->
            async {
                // Errors are caught per link so that one failing check returns null instead of
                // cancelling its sibling checks.
                try {
                    val response = ApiClient.apiService.checkUrl(link).awaitResponse()
                    if (response.isSuccessful) link else null
                } catch (e: Exception) {
                    Log.e(TAG("findWorkingStreamLink"), "Error checking link=$link, msg=${e.message}")
                    null
                }
            }
        }

        // The 5000 ms limit covers the whole batch: checks still running at the deadline are
        // cancelled, and only the checks that finished count.
        withTimeoutOrNull(timeout) { jobs.awaitAll() }
        jobs.forEach { it.cancel() }
        // The result is the first working link in list order, not the fastest one; an empty list
        // yields null.
        jobs.filter { it.isCompleted && !it.isCancelled }.firstNotNullOfOrNull { it.await() }
    }

    /**
     * Get the default quality for movie playback (MKV preferred, fallback to first available)
     */
    fun getDefaultMovieQuality(movie: Movie): String {
        // The result is never null: with no files at all it returns "mkv". A matched entry keeps
        // its own casing, for example "MKV".
        return movie.movieFiles
            .firstOrNull { it.format.equals("mkv", ignoreCase = true) }?.format
            ?: movie.movieFiles.firstOrNull()?.format
            ?: "mkv" // fallback
    }

    /**
     * Get the default quality for episode playback (MKV preferred, fallback to first available)
     */
    fun getDefaultEpisodeQuality(episodeFiles: List<ContentResolution>): String {
        // The rules match getDefaultMovieQuality: never null, and "mkv" when the list is empty.
        return episodeFiles
            .firstOrNull { it.format.equals("mkv", ignoreCase = true) }?.format
            ?: episodeFiles.firstOrNull()?.format
            ?: "mkv" // fallback
    }

    /**
     * Create a MediaItem from a URI string
     */
    fun createMediaItem(uri: String): MediaItem {
        return MediaItem.fromUri(Uri.parse(uri))
    }

    /**
     * Log analytics event for content streaming
     */
    fun logStreamingAnalytics(
        context: Context,
        contentId: Int,
        contentName: String,
        contentType: String,
        isDownloaded: Boolean,
        quality: String
    ) {
        val bundle = Bundle().apply {
            putString("content_id", contentId.toString())
            putString("content_name", contentName)
            putString("content_type", contentType)
            putString("source", if (isDownloaded) "download" else "stream")
            putString("quality", quality)
        }
        AnalyticsUtility.getInstance(context).logEvent("stream_content", bundle)
    }

    /**
     * Launch movie player activity
     */
    fun playMovie(context: Context, movieId: Int) {
        val playerIntent = Intent(context, MoviePlayerScreen::class.java)
            .putExtra("movie.id", movieId)
        context.startActivity(playerIntent)
    }

    /**
     * Launch episode player activity
     */
    fun playEpisode(
        context: Context,
        episodeId: Int,
        fileId: Int? = null,
        fileFormat: String? = null
    ) {
        val playerIntent = Intent(context, MoviePlayerScreen::class.java)
            .putExtra("episode.id", episodeId)

        // The extras are set only when the value is non-null, so the player sees the key as absent
        // rather than null.
        fileId?.let { playerIntent.putExtra("fileID", it) }
        fileFormat?.let { playerIntent.putExtra("fileFormat", it) }

        context.startActivity(playerIntent)
    }

    /**
     * Get watch position for a movie
     */
    suspend fun getMovieWatchPosition(context: Context, movieId: Int): Long =
        withContext(Dispatchers.IO) {
            // With no watch record, the position is 0, meaning playback starts from the beginning.
            WatchRecordManager(context)
                .getWatchRecordForMovie(movieId)?.watchPosition ?: 0L
        }

    /**
     * Get watch position for an episode
     */
    suspend fun getEpisodeWatchPosition(context: Context, episodeId: Int): Long =
        withContext(Dispatchers.IO) {
            WatchRecordManager(context)
                .getWatchRecordForEpisode(episodeId)?.watchPosition ?: 0L
        }

    /**
     * Load movie metadata by ID
     */
    suspend fun loadMovie(context: Context, movieId: Int): Movie? =
        withContext(Dispatchers.IO) {
            MovieManager(context).fromID(movieId)
        }

    /**
     * Load episode metadata by ID
     */
    suspend fun loadEpisode(context: Context, episodeId: Int): Episode? =
        withContext(Dispatchers.IO) {
            EpisodeManager(context).fromID(episodeId)
        }
}
