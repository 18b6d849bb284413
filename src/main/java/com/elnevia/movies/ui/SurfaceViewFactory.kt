/*
 * Creates a full-size SurfaceView, attaches it as the player's video output and stores it on the
 * screen.
 */
package com.elnevia.movies.ui

import android.content.Context
import android.view.SurfaceView
import android.view.ViewGroup

private class SurfaceViewFactory(
    private val screen: MoviePlayerScreen,
) : (Context) -> SurfaceView {
    override fun invoke(ctx: Context): SurfaceView {
        val view = SurfaceView(ctx)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The value is read only when the view is created; this factory never updates it later.
        view.keepScreenOn = screen.keepScreenOnValue.value
        screen.player.setVideoSurfaceView(view)
        screen.surfaceView = view
        return view
    }
}
