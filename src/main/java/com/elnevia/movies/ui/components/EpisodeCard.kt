/*
 * Lays out an episode as one row: a play icon, the season/episode code and name, then a status
 * slot chosen from uiState. A click anywhere on the row goes to onPlayClick, while the buttons in
 * the status slot carry their own callbacks for download and cancel. The card keeps no state of
 * its own, so progress and flags change only when the caller passes a new EpisodeDownloadUiState.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elnevia.movies.R
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.ui.model.EpisodeDownloadUiState
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaGreen
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

/**
 * One episode row of a series' episode list: tapping the row plays it; the button on the right
 * downloads it, or cancels the download while it runs. A finished download shows a check mark.
 */
@Composable
fun EpisodeCard(
    episode: Episode,
    onPlayClick: (Episode) -> Unit,
    onDownloadClick: (Episode) -> Unit,
    onCancelClick: (Episode) -> Unit,
    uiState: EpisodeDownloadUiState
) {
    // Modifier order matters: the first padding spaces rows apart outside the rounded shape, the
    // clip rounds both the background and the click ripple, and the last padding insets the
    // content within the clickable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(ElneViaBlack)
            .clickable { onPlayClick(episode) }
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The play icon is only decorative; the tap is handled by the row around it.
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = "Play episode",
            tint = ElneViaWhite,
            modifier = Modifier.size(32.dp)
        )
        // weight(1f) gives the text all the width left after the fixed-size icon and status slot,
        // so a long name wraps to two lines and then ellipsizes instead of pushing the button out.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Each number is padded to at least two digits: season 1, episode 5 gives S01E05, and
            // season 12, episode 105 gives S12E105.
            Text(
                text = "S${episode.seasonNumber.toString().padStart(2, '0')}E${episode.episodeNumber.toString().padStart(2, '0')}",
                color = ElneViaRed,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold
            )
            // Only an empty name falls back to "Episode N"; a name made of spaces is not empty and
            // is shown as it is.
            Text(
                text = episode.episodeName.ifEmpty { "Episode ${episode.episodeNumber}" },
                color = ElneViaWhite,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        Box(contentAlignment = Alignment.Center) {
            // isDownloading is checked first, so a state with both flags set shows the cancel
            // button, not the check mark.
            when {
                uiState.isDownloading -> {
                    // At zero progress no ring is drawn, only the cancel button; once progress is
                    // above zero, the 32 dp ring and the 32 dp button overlap, centred in the Box.
                    if (uiState.progress > 0f) {
                        CircularProgressIndicator(
                            progress = { uiState.progress },
                            modifier = Modifier.size(32.dp),
                            color = ElneViaRed,
                            strokeWidth = 2.dp
                        )
                    }
                    // Cancel only hands the episode back; stopping the download is up to the
                    // caller.
                    IconButton(onClick = { onCancelClick(episode) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Close, contentDescription = "Cancel download", tint = ElneViaWhite)
                    }
                }
                // A downloaded episode has no button here; the check mark is not clickable, so a
                // tap on it falls through to the row and plays the episode.
                uiState.isDownloaded -> Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = "Downloaded",
                    tint = ElneViaGreen,
                    modifier = Modifier.size(24.dp)
                )
                else -> IconButton(
                    onClick = { onDownloadClick(episode) },
                    modifier = Modifier
                        .size(32.dp)
                        .background(ElneViaGray.copy(alpha = 0.3f), CircleShape)
                ) {
                    // The 20 dp icon sits inside the 32 dp button, leaving the translucent gray
                    // circle visible around it.
                    Icon(
                        painter = painterResource(id = R.drawable.download_icon),
                        contentDescription = "Download episode",
                        tint = ElneViaWhite,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }
    }
}
