/*
 * Loads a media item into the player and resumes from the screen's saved position when it is
 * positive.
 */
package com.elnevia.movies.ui

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

internal fun prepareMediaItem(exoPlayer: ExoPlayer, mediaItem: MediaItem, screen: MoviePlayerScreen) {
    exoPlayer.setMediaItem(mediaItem)
    exoPlayer.prepare()
    if (screen.playbackPosition > 0) {
        exoPlayer.seekTo(screen.playbackPosition)
        // Cleared so a later call does not seek again.
        screen.playbackPosition = 0L
    }
}
