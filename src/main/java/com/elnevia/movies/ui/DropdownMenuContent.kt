/*
 * Builds the dropdown body for choosing video quality: a centred heading from the string
 * resources, then one item for each file of the episode. Tapping an item writes false to the
 * shared expanded flag and then passes that file's quality string to the screen's
 * selectResolution. Each composition reads the screen's QUALITY state, so the check icon follows
 * whatever quality it currently holds.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.elnevia.movies.R
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.ui.theme.bottomNavStyle
import com.elnevia.movies.ui.theme.Primary

import java.util.Locale

internal class DropdownMenuContent(
    private val episode: Episode,
    private val screen: EpisodePlayerScreen,
    private val expandMenuState: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        var qualityTitle = stringResource(R.string.selectVideoQualityLabel)
        Text(
            text = qualityTitle,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = bottomNavStyle
        )
        // Items keep the order of episodeFiles, and an empty list shows only the heading.
        for (option in episode.episodeFiles) {
            // Locale.ROOT keeps the lowercasing in the check independent of the device language,
            // so 720P matches 720p on any locale.
            DropdownMenuItem(
                text = { Text(text = option.quality, style = bottomNavStyle) },
                onClick = {
                    expandMenuState.value = false
                    screen.selectResolution(option.quality)
                },
                leadingIcon = {
                    // Marks the currently selected quality
                    if (screen.QUALITY.value.lowercase(Locale.ROOT) == option.quality.lowercase(
                            Locale.ROOT
                        )
                    ) {
                        // The quality string also serves as the icon's content description.
                        Icon(imageVector = Icons.Outlined.Check, option.quality, tint = Primary)
                    }
                }
            )
        }
    }
}
