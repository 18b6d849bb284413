/*
 * Polls the screen's player from a coroutine and copies its content position and duration into the
 * screen's slider value and time labels.
 */
package com.elnevia.movies.ui

import androidx.media3.common.Player
import com.elnevia.movies.util.ElneViaUtility
import kotlinx.coroutines.delay

internal class PlaybackProgressLoop(private val screen: EpisodePlayerScreen) {
    // Refreshes the position and duration labels every 100 ms until the player is idle or has ended
    suspend fun trackProgress() {
        // Returns at once, without any delay, if playback is already idle or finished.
        if (screen.player.playbackState == Player.STATE_IDLE) return
        if (screen.player.playbackState == Player.STATE_ENDED) return
        delay(100)
        do {
            // Paused or ad playback skips the update, but the loop keeps polling.
            if (screen.player.isPlaying && !screen.player.isPlayingAd) {
                // Whole seconds only: integer division turns 65,432 ms into 65.0.
                screen.durationValue.floatValue = (screen.player.contentPosition / 1000).toFloat()
                screen.durationLabel.value =
                    ElneViaUtility.getDurationString(screen.player.contentPosition)
                screen.totalDurationLabel.value =
                    ElneViaUtility.getDurationString(screen.player.contentDuration)
            }
            if (screen.player.playbackState == Player.STATE_IDLE) break
            if (screen.player.playbackState == Player.STATE_ENDED) break
            delay(100)
        } while (true)
    }
}
