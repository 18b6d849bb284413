/*
 * Composable ActivityBase extension that delegates straight to ActivityContent with no added
 * layout.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.Composable

@Composable
fun ActivityBase.ActivityBaseOnCreateContent() {
    ActivityContent()
}
