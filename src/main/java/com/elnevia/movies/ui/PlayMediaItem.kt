package com.elnevia.movies.ui

import androidx.media3.common.MediaItem

/**
 * Extension fun to play the specified media item using the [player].
 */
fun MoviePlayerScreen.playMediaItem(mediaItem: MediaItem) {
    // Starts at playbackPosition in milliseconds, not at the start of the item.
    player.setMediaItem(mediaItem, playbackPosition)
    player.prepare()
    player.play()
}
