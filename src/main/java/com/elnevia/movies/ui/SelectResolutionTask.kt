/*
 * Switches playback to the first working stream link of the chosen resolution, or shows an
 * invalid-stream toast when no link works.
 */
package com.elnevia.movies.ui

import android.util.Log

import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.ui.components.PlaybackUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun selectResolutionTask(selectedFile: ContentResolution, screen: MoviePlayerScreen) {
    // The link search runs on the caller's dispatcher, and only the player and toast calls below
    // move to the main dispatcher.
    val workingStreamLink = PlaybackUtils.findWorkingStreamLink(selectedFile.streamLinks.toList())
    if (workingStreamLink != null) {
        val newItem = PlaybackUtils.createMediaItem(workingStreamLink)
        withContext(Dispatchers.Main) {
            screen.playMediaItem(newItem)
        }
        // Logs after the switch and reads selectedQuality at that moment, not when the call began.
        Log.d(screen.TAG("selectResolution"), "Switched to quality: ${screen.selectedQuality.value}, stream: $workingStreamLink")
    } else {
        Log.e(screen.TAG("selectResolution"), "No working stream link found for quality: ${screen.selectedQuality.value}")
        withContext(Dispatchers.Main) {
            screen.showInvalidStreamToast()
        }
    }
}
