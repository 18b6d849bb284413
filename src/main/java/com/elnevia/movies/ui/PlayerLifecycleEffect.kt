/*
 * Ties the player to the lifecycle owner as a disposable effect: resume plays, pause pauses, and
 * disposing the effect removes the observer and releases the player.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class PlayerLifecycleEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val screen: MoviePlayerScreen,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> screen.player.play()
                Lifecycle.Event.ON_PAUSE -> screen.player.pause()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        return object : DisposableEffectResult {
            override fun dispose() {
                // The observer is removed before release, so no later pause or resume reaches a
                // released player.
                lifecycleOwner.lifecycle.removeObserver(observer)
                screen.player.release()
            }
        }
    }
}
