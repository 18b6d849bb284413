/*
 * Resolves the screen's episode by ID; if none is found, it logs, shows a toast, finishes the
 * screen and returns null.
 */
package com.elnevia.movies.ui

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.elnevia.movies.entities.Episode

internal class EpisodeLookup(
    private val screen: MoviePlayerScreen,
) {
    suspend operator fun invoke(): Episode? =
        screen.episodeManager.fromID(screen.episodeID) ?: run {
            Log.e(
                screen.TAG("loadEpisodeContent"),
                "Episode with ID ${screen.episodeID} not found, finishing activity."
            )
            // The toast is posted on the main dispatcher, whatever dispatcher the caller runs on.
            withContext(Dispatchers.Main) { screen.showToast("Episode not found.") }
            screen.finish()
            null
        }
}
