/*
 * Builds the body of the video-quality dropdown: a centered title, then one item per available
 * file of the current movie or episode. Picking an item collapses the menu through the shared
 * expandMenu state and hands that file's format to screen.selectResolution. The item whose format
 * matches screen.selectedQuality shows a play icon.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.elnevia.movies.R
import com.elnevia.movies.ui.theme.bottomNavStyle
import com.elnevia.movies.ui.theme.Primary

internal class QualityMenuContent(
    private val screen: MoviePlayerScreen,
    private val expandMenu: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        with(scope) {
            Text(
                text = stringResource(id = R.string.selectVideoQualityLabel),
                modifier = Modifier.fillMaxWidth(),
                style = bottomNavStyle,
                textAlign = TextAlign.Center
            )
            // Movies carry their files on the movie object, while episodes use the screen's
            // separate episodeFiles list.
            val movieFilesOrEpisodeFiles = when (screen.contentType) {
                MoviePlayerScreen.ContentType.MOVIE -> screen.movie.movieFiles
                MoviePlayerScreen.ContentType.EPISODE -> screen.episodeFiles
            }
            // Each file becomes one item; a click closes the menu first, then asks the screen to
            // switch to that file's format.
            movieFilesOrEpisodeFiles.forEach { movieFile ->
                DropdownMenuItem(
                    text = { Text(movieFile.format, style = bottomNavStyle) },
                    onClick = {
                        expandMenu.value = false
                        screen.selectResolution(movieFile.format)
                    },
                    leadingIcon = {
                        if (screen.selectedQuality.value.equals(movieFile.format, ignoreCase = true)) {
                            // Case-insensitive match, so a selected "720p" marks an item formatted
                            // "720P"; every other item gets no leading icon.
                            Icon(
                                painter = painterResource(id = R.drawable.play_icon),
                                contentDescription = movieFile.format,
                                tint = Primary
                            )
                        }
                    }
                )
            }
        }
    }
}
