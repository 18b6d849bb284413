/*
 * Loads a progressive media source into the player and seeks to the screen's saved position when
 * it is positive.
 */
package com.elnevia.movies.ui

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource

internal fun prepareProgressiveSource(exoPlayer: ExoPlayer, mediaSource: ProgressiveMediaSource, screen: MoviePlayerScreen) {
    exoPlayer.setMediaSource(mediaSource)
    exoPlayer.prepare()
    if (screen.playbackPosition > 0) {
        exoPlayer.seekTo(screen.playbackPosition)
        // Reset after use, so the saved position is applied only once.
        screen.playbackPosition = 0L
    }
}
