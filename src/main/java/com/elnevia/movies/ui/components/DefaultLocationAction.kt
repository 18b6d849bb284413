/*
 * Wraps a location-change callback as a no-argument action that always reports
 * DownloadLocation.DEFAULT.
 */
package com.elnevia.movies.ui.components

import com.elnevia.movies.ui.model.DownloadLocation

private class DefaultLocationAction(
    private val onLocationChanged: (DownloadLocation) -> Unit
) : () -> Unit {
    override fun invoke() {
        onLocationChanged.invoke(DownloadLocation.DEFAULT)
    }
}
