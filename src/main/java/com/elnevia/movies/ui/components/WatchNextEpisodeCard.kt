/*
 * Renders a Compose card for a single episode: previous and next buttons, a clickable thumbnail
 * that plays the episode, the episode code and title, and a download button whose icon and
 * callback depend on download status. WatchNextEpisodeCard places all of this inside
 * OutlinedLabelBox, which draws a rounded outline with a gap in the top edge for a "Watch Next"
 * label. The label reports its measured width through onTextLayout into remembered state, and the
 * outline reads that state to size the gap. Download status comes from two sources, the uiState
 * object and the plain isDownloading, downloadProgress and downloadState parameters, which the
 * card merges. The preview functions render the card with different episodes, navigation flags and
 * download inputs.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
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
 * Draws a 0.5dp outline behind the content with drawBehind, leaving a gap along the top edge where
 * the label sits. On the first composition textLayoutResult is null, so labelWidth is 0 and the
 * gap is only 8dp wide. Once the Text reports its layout, the state write triggers recomposition
 * and the gap widens to fit the label. Content appears below the label with 16dp padding on all
 * sides.
 */
@Composable
fun OutlinedLabelBox(
    label: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Written from the label's onTextLayout callback. labelWidth is read during composition, so
    // each write recomposes the box and recomputes the gap.
    var textLayoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    val labelWidth = textLayoutResult?.size?.width?.toFloat() ?: 0f
    Box(
        modifier = modifier.drawBehind {
            val cornerRadius = 12.dp.toPx()
            val strokeWidth = 0.5.dp.toPx()
            val labelStart = 16.dp.toPx()
            // The gap matches the label's black background. That background starts at 16dp and
            // adds 4dp of padding on each side of the text, so it ends at labelStart + textWidth +
            // 8dp. Example at density 2 with 80px of text: labelStart is 32px and labelEnd is 80 +
            // 32 + 16 = 128px.
            val labelEnd = labelWidth + labelStart + 8.dp.toPx()
            // Rounded outline with a gap along the top edge where the label sits.
            val path = Path().apply {
                // The path starts on the left edge one radius down and traces the top-left arc,
                // from 180° sweeping 90° to the top edge. forceMoveTo is false, so each arc
                // connects to the preceding line.
                moveTo(0f, cornerRadius)
                arcTo(Rect(0f, 0f, cornerRadius * 2, cornerRadius * 2), 180f, 90f, false)
                lineTo(labelStart, 0f)
                // moveTo starts a new subpath, so the stretch from labelStart to labelEnd is never
                // stroked. This break is what creates the gap.
                moveTo(labelEnd, 0f)
                lineTo(size.width - cornerRadius, 0f)
                // Top-right corner: the arc starts at -90° (the top) and sweeps 90° to the right
                // edge. The other three corners follow clockwise in 90° steps.
                arcTo(Rect(size.width - cornerRadius * 2, 0f, size.width, cornerRadius * 2), -90f, 90f, false)
                lineTo(size.width, size.height - cornerRadius)
                arcTo(Rect(size.width - cornerRadius * 2, size.height - cornerRadius * 2, size.width, size.height), 0f, 90f, false)
                lineTo(cornerRadius, size.height)
                arcTo(Rect(0f, size.height - cornerRadius * 2, cornerRadius * 2, size.height), 90f, 90f, false)
                // The path returns to its starting point with lineTo instead of close(), so it
                // stays two open subpaths split at the gap.
                lineTo(0f, cornerRadius)
            }
            drawPath(path, color = ElneViaGray.copy(alpha = 0.4f), style = Stroke(width = strokeWidth))
        }
    ) {
        // The rounded corner radius of 12dp matches the outline's cornerRadius, so the gradient
        // fill follows the drawn corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            ElneViaBlack.copy(alpha = 0.85f),
                            ElneViaBlack.copy(alpha = 0.95f)
                        )
                    ),
                    shape = RoundedCornerShape(12.dp)
                )
        ) {
            Column {
                // The label sits flush with the top (top = 0.dp). The padding order matters: the
                // first 16dp is outside the black background and the 4dp is inside it, which is
                // the geometry that labelEnd reproduces.
                Text(
                    text = label,
                    color = ElneViaWhite,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                    onTextLayout = { textLayoutResult = it },
                    modifier = Modifier
                        .padding(start = 16.dp, top = 0.dp)
                        .background(ElneViaBlack)
                        .padding(horizontal = 4.dp)
                )
                // Caller content sits below the label with 16dp padding on all sides.
                Box(modifier = Modifier.padding(16.dp)) { content() }
            }
        }
    }
}

/**
 * Lays out a row of three parts: a 40dp previous button, a weighted middle section, and a 40dp
 * next button. The middle section holds the thumbnail, the text and the download button. The card
 * only reports user actions through callbacks and holds no state of its own. The caller decides
 * what hasPrevious and hasNext mean and supplies the download status.
 */
@Composable
fun WatchNextEpisodeCard(
    episode: Episode,
    onPlay: (Episode) -> Unit,
    onDownload: (Episode) -> Unit,
    onManageDownload: (Episode) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    hasPrevious: Boolean,
    hasNext: Boolean,
    modifier: Modifier = Modifier,
    isDownloading: Boolean = false,
    downloadProgress: Float = 0f,
    downloadState: String? = null,
    uiState: EpisodeDownloadUiState = EpisodeDownloadUiState.Idle
) {
    OutlinedLabelBox(
        label = "Watch Next",
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
    ) {
      // The middle Row takes weight(1f), so it gets whatever width is left after the two 40dp
      // buttons, the spacer and the 8dp gaps between children.
      Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.spacedBy(8.dp),
          verticalAlignment = Alignment.CenterVertically
      ) {
            // Previous button
            IconButton(
                onClick = onPrevious,
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        color = if (hasPrevious) ElneViaGray.copy(alpha = 0.3f) else Color.Transparent,
                        shape = CircleShape
                    ),
                enabled = hasPrevious
            ) {
                // The tint is set explicitly, so the dimmed colour for the disabled state has to
                // be chosen here. enabled = false on IconButton is what actually blocks clicks.
                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_back),
                    contentDescription = "Previous episode",
                    tint = if (hasPrevious) ElneViaWhite else ElneViaGray.copy(alpha = 0.5f),
                    modifier = Modifier.size(24.dp)
                )
            }

            // Episode content
          Row(
              modifier = Modifier.weight(1f),
              horizontalArrangement = Arrangement.spacedBy(8.dp),
              verticalAlignment = Alignment.CenterVertically
          ) {
                // Thumbnail placeholder
                Box(
                    modifier = Modifier
                        .size(80.dp, 68.dp)
                ) {
                    // Placeholder showing the episode code
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(6.dp))
                            .background(ElneViaGray.copy(alpha = 0.3f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // This code is unpadded while the one beside the title is zero-padded:
                        // season 1 episode 2 shows "S1E2" here and "S01E02" there.
                        Text(
                            text = "S${episode.seasonNumber}E${episode.episodeNumber}",
                            color = ElneViaWhite.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.Medium
                        )
                    }

                    // Play overlay
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(ElneViaBlack.copy(alpha = 0.3f), RoundedCornerShape(6.dp))
                            .clickable { onPlay(episode) },
                        contentAlignment = Alignment.Center
                    ) {
                        // The overlay is declared after the placeholder in the same Box, so it
                        // draws on top and handles clicks across the whole 80×68dp thumbnail.
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = "Play episode",
                            tint = ElneViaWhite,
                            modifier = Modifier.size(32.dp)
                        )
                    }
                }

                // weight(1f) inside the middle Row gives the text column the width left over after
                // the thumbnail and the download button.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // padStart(2, '0') only pads numbers shorter than two digits. Season 3 episode
                    // 12 gives "S03E12", and episode 105 stays "E105".
                    Text(
                        text = "S${episode.seasonNumber.toString().padStart(2, '0')}E${episode.episodeNumber.toString().padStart(2, '0')}",
                        color = ElneViaRed,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold
                    )

                    // takeIf maps both null and "" to null, so the fallback reads "Episode 5" for
                    // episode 5. A whitespace-only name is not empty and is shown as it is. Long
                    // names are cut at two lines with an ellipsis.
                    Text(
                        text = episode.episodeName.takeIf { !it.isNullOrEmpty() } ?: "Episode ${episode.episodeNumber}",
                        color = ElneViaWhite,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // Download button container (Box so CircularProgressIndicator can be overlaid)
                Box(contentAlignment = Alignment.Center) {
                    // The card counts as downloading if either source says so.
                    val isDownloadingComputed = uiState.isDownloading || isDownloading
                    // uiState.progress wins only when it is positive. A uiState progress of 0
                    // falls back to downloadProgress, so 0 and 0.45 give 0.45.
                    val displayProgress = if (uiState.progress > 0f) uiState.progress else downloadProgress
                    // No ring is drawn at zero progress, even while downloading. In that case only
                    // the pause icon shows.
                    if (isDownloadingComputed && displayProgress > 0f) {
                        CircularProgressIndicator(
                            progress = { displayProgress },
                            modifier = Modifier
                                .size(32.dp),
                            color = ElneViaRed,
                            strokeWidth = 2.dp
                        )
                    }

                    // uiState.status takes precedence whenever it is non-null. Otherwise the
                    // downloadState string is used.
                    val actualStatus = uiState.status ?: downloadState
                    // Decides where a click goes. Downloading, or a status of COMPLETED, PAUSED or
                    // FAILED, calls onManageDownload. A null status or any other string calls
                    // onDownload.
                    val hasAction = isDownloadingComputed || actualStatus == "COMPLETED" || actualStatus == "PAUSED" || actualStatus == "FAILED"
                    val isDownloaded = uiState.isDownloaded || actualStatus == "COMPLETED"
                    val isPaused = actualStatus == "PAUSED"

                    // The 32dp button matches the 32dp progress indicator, so the ring sits
                    // directly around the icon in the centred Box.
                    IconButton(
                        onClick = {
                            if (hasAction) onManageDownload(episode) else onDownload(episode)
                        },
                        modifier = Modifier
                            .size(32.dp)
                            .background(
                                color = when {
                                    // The background is transparent while downloading, leaving
                                    // only the progress ring and the pause icon visible. The
                                    // downloaded and idle branches below give the same grey.
                                    isDownloadingComputed -> Color.Transparent
                                    isDownloaded -> ElneViaGray.copy(alpha = 0.3f)
                                    else -> ElneViaGray.copy(alpha = 0.3f)
                                },
                                shape = CircleShape
                            )
                    ) {
                        // The branches are checked in order: downloading, then downloaded, then
                        // paused. A COMPLETED status while isDownloading is true therefore shows
                        // the pause icon. FAILED falls through to the plain download icon, but its
                        // click still goes to onManageDownload because of hasAction.
                        when {
                            isDownloadingComputed -> Icon(
                                imageVector = Icons.Default.Pause,
                                contentDescription = "Pause download",
                                tint = ElneViaWhite,
                                modifier = Modifier.size(24.dp)
                            )
                            isDownloaded -> Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = "Downloaded",
                                tint = ElneViaGreen,
                                modifier = Modifier.size(24.dp)
                            )
                            isPaused -> Icon(
                                painter = painterResource(id = R.drawable.ic_download),
                                contentDescription = "Resume download",
                                tint = ElneViaWhite,
                                modifier = Modifier.size(24.dp)
                            )
                            else -> Icon(
                                painter = painterResource(id = R.drawable.ic_download),
                                contentDescription = "Download episode",
                                tint = ElneViaWhite,
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                }
            }

            // Because the Row uses spacedBy, the spacer adds 2dp plus one extra 8dp gap before the
            // next button.
            Spacer(modifier = Modifier.width(2.dp))

            // Next button
            IconButton(
                onClick = onNext,
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        color = if (hasNext) ElneViaGray.copy(alpha = 0.3f) else Color.Transparent,
                        shape = CircleShape
                    ),
                enabled = hasNext
            ) {
                // Mirrors the previous button: the dimmed tint and transparent background follow
                // hasNext.
                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_forward),
                    contentDescription = "Next episode",
                    tint = if (hasNext) ElneViaWhite else ElneViaGray.copy(alpha = 0.5f),
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }
}

/**
 * Renders the idle case. download progress is 0 and uiState is left at its default.
 */
@Preview(showBackground = true, backgroundColor = 0xFF1a1a1a)
@Composable
fun WatchNextEpisodeCardPreview() {
    // Episode is built with its no-argument constructor, and then its mutable properties are set.
    val sampleEpisode = Episode().apply {
        seasonNumber = 1
        episodeNumber = 1
        episodeName = "Pilot"
    }

    WatchNextEpisodeCard(
        episode = sampleEpisode,
        onPlay = {},
        onDownload = {},
        onManageDownload = {},
        onPrevious = {},
        onNext = {},
        hasPrevious = true,
        hasNext = true,
        isDownloading = false,
        downloadProgress = 0.0f
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF1a1a1a)
@Composable
fun WatchNextEpisodeCardDownloadingPreview() {
    val sampleEpisode = Episode().apply {
        seasonNumber = 1
        episodeNumber = 2
        episodeName = "The Next Step"
    }

    // Renders the downloading case with a progress of 0.45. The ring shows 0.45 as long as the
    // default uiState reports a progress of 0 or less.
    WatchNextEpisodeCard(
        episode = sampleEpisode,
        onPlay = {},
        onDownload = {},
        onManageDownload = {},
        onPrevious = {},
        onNext = {},
        hasPrevious = true,
        hasNext = true,
        isDownloading = true,
        downloadProgress = 0.45f
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF1a1a1a)
@Composable
fun WatchNextEpisodeCardFirstEpisodePreview() {
    val sampleEpisode = Episode().apply {
        seasonNumber = 1
        episodeNumber = 1
        episodeName = "Pilot"
    }

    // hasPrevious is false, so the previous button is disabled, has no background and shows a
    // dimmed arrow.
    WatchNextEpisodeCard(
        episode = sampleEpisode,
        onPlay = {},
        onDownload = {},
        onManageDownload = {},
        onPrevious = {},
        onNext = {},
        hasPrevious = false,
        hasNext = true
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF1a1a1a)
@Composable
fun WatchNextEpisodeCardLastEpisodePreview() {
    val sampleEpisode = Episode().apply {
        seasonNumber = 3
        episodeNumber = 12
        episodeName = "Finale"
    }

    // hasNext is false, which disables the next button. Season 3 episode 12 shows "S3E12" on the
    // thumbnail and "S03E12" above the title.
    WatchNextEpisodeCard(
        episode = sampleEpisode,
        onPlay = {},
        onDownload = {},
        onManageDownload = {},
        onPrevious = {},
        onNext = {},
        hasPrevious = true,
        hasNext = false
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF1a1a1a)
@Composable
fun WatchNextEpisodeCardLongTitlePreview() {
    val sampleEpisode = Episode().apply {
        seasonNumber = 2
        episodeNumber = 5
        episodeName = "The One with the Really, Really, Really Long Title That Goes On and On"
    }

    // The long name checks the two-line limit and the ellipsis on the title.
    WatchNextEpisodeCard(
        episode = sampleEpisode,
        onPlay = {},
        onDownload = {},
        onManageDownload = {},
        onPrevious = {},
        onNext = {},
        hasPrevious = true,
        hasNext = true
    )
}
