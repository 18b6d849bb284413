/*
 * Draws the body of a download dialog for either a movie or an episode, as a composable function
 * object that a caller can pass wherever a ColumnScope content lambda is expected. The caller owns
 * the scroll state, the selected file and the action-mode string. Because this body reads their
 * values during composition, it redraws when they change. While the content has no files, only the
 * title and a spinner appear. Otherwise a quality selector, an optional location selector, an
 * optional ad banner and buttons follow: movies get full-width Download and Cancel buttons, and
 * episodes get a row with an optional Play button and a Download button tied to the action mode.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elnevia.movies.R
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.ui.model.DownloadLocation
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.util.AdBannerView

/**
 * Keeps only constructor values. The callbacks carry user choices back out: location change,
 * directory pick, dismiss, download and play. selectedFile and actionMode are shared mutable state
 * that this class both reads and hands to its click actions. A null onPlay removes the Play button
 * from the episode layout, and a null adBannerScript hides the banner.
 */
internal class UnifiedDownloadSelectionDialogContent(
    private val scrollState: ScrollState,
    private val content: DownloadableContent,
    private val selectedDownloadLocation: DownloadLocation,
    private val onDownloadLocationChanged: (DownloadLocation) -> Unit,
    private val onSelectDirectory: () -> Unit,
    private val adBannerScript: String?,
    private val onDismiss: () -> Unit,
    private val selectedFile: MutableState<ContentResolution?>,
    private val actionMode: MutableState<String?>,
    private val onDownload: (ContentResolution, DownloadLocation) -> Unit,
    private val onPlay: ((ContentResolution) -> Unit)?
) : @Composable (ColumnScope) -> Unit {
    /**
     * The scope receiver is not used, since the layout is built inside its own Column. isMovie is
     * computed once per composition and reused by three checks below.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
                val isMovie = content is DownloadableContent.MovieContent

                // Modifier order matters here. verticalScroll comes before padding, so the 20.dp
                // padding sits inside the scrolled area and moves with the content instead of
                // framing a fixed viewport. The scroll state comes from the caller, so the
                // position survives recompositions of this body. Inside, the title is centred
                // across the full width for movies but start-aligned and only as wide as its text
                // for episodes, and it is cut to two lines with an ellipsis.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(scrollState)
                        .padding(20.dp)
                ) {
                    // Title
                    Text(
                        text = content.title,
                        fontWeight = FontWeight.Bold,
                        color = ElneViaWhite,
                        style = MaterialTheme.typography.titleLarge,
                        textAlign = when (content) {
                            is DownloadableContent.MovieContent -> TextAlign.Center
                            is DownloadableContent.EpisodeContent -> TextAlign.Start
                        },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        modifier = when (content) {
                            is DownloadableContent.MovieContent -> Modifier.fillMaxWidth()
                            is DownloadableContent.EpisodeContent -> Modifier
                        }
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // An empty file list is treated as still loading. Only the spinner and a
                    // movie- or episode-specific message are shown, with no selector, no buttons
                    // and no Cancel, so closing the dialog in this state must come from outside
                    // this body.
                    if (content.files.isEmpty()) {
                        // Loading state
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Centring the column inside a fixed 200.dp box gives the loading
                            // state a stable height.
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                CircularProgressIndicator(color = ElneViaRed)

                                Text(
                                    text = when (content) {
                                        is DownloadableContent.MovieContent -> "Loading movie files..."
                                        is DownloadableContent.EpisodeContent -> "Loading episode files..."
                                    },
                                    color = ElneViaWhite,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    } else {
                        // Video quality selection
                        Text(
                            text = stringResource(R.string.selectVideoQualityForDownloadLabel),
                            color = ElneViaWhite,
                            fontWeight = FontWeight.SemiBold,
                            style = when (content) {
                                is DownloadableContent.MovieContent -> MaterialTheme.typography.titleMedium
                                is DownloadableContent.EpisodeContent -> MaterialTheme.typography.titleMedium
                            }
                        )

                        // The selector gets the current value plus a setter wrapped around
                        // selectedFile. The setter is remembered with no key, so the same instance
                        // is reused across recompositions. The buttons below check
                        // selectedFile.value for their enabled state, so a change to the selection
                        // recomposes and enables them.
                        Spacer(modifier = Modifier.height(12.dp))

                        // File quality selector (works for both movies and episodes)
                        FileQualitySelector(
                            files = content.files,
                            selectedFile = selectedFile.value,
                            onFileSelected = remember { SelectedFileSetter(selectedFile) },
                            isEpisode = content is DownloadableContent.EpisodeContent
                        )

                        // The location selector shows for every movie. For an episode it shows
                        // only once actionMode.value equals "download". For example, an episode
                        // with actionMode null shows no selector; once a click action sets the
                        // mode to "download", the selector appears on the next recomposition with
                        // no other trigger.
                        Spacer(modifier = Modifier.height(16.dp))

                        // Download location (for downloads, and always for movies)
                        if (actionMode.value == "download" || isMovie) {
                            // The location and both callbacks pass straight through. This class
                            // keeps no copy of the chosen location of its own, so the selection
                            // shown only changes when the caller supplies a new
                            // selectedDownloadLocation.
                            DownloadLocationSelector(
                                selectedLocation = selectedDownloadLocation,
                                onLocationChanged = onDownloadLocationChanged,
                                onSelectDirectory = onSelectDirectory,
                                isEpisode = content is DownloadableContent.EpisodeContent
                            )

                            Spacer(modifier = Modifier.height(20.dp))
                        }

                        // Ad banner for movies
                        if (isMovie && adBannerScript != null) {
                            // The banner needs both a movie and a non-null script. Episodes never
                            // show it, even when a script is given.
                            AdBannerView(
                                adScript = adBannerScript,
                                modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp)
                            )
                        }

                        // Button layout - different for movies vs episodes
                        if (isMovie) {
                            // Movie layout: full width download and cancel buttons
                            Button(
                                onClick = DownloadAction(onDownload, selectedDownloadLocation, selectedFile),
                                enabled = selectedFile.value != null,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = ElneViaRed,
                                    contentColor = ElneViaWhite
                                ),
                                shape = RoundedCornerShape(6.dp)
                            ) {
                                // The Download click action is built fresh on each recomposition
                                // from the current location and the selectedFile state. Its
                                // enabled flag is false while no file is selected, so it cannot
                                // fire before a quality is picked.
                                Text(
                                    text = "⬇ Download",
                                    fontWeight = FontWeight.SemiBold
                                )
                            }

                            // Cancel passes onDismiss directly as the click handler, with no
                            // selection check, so it works even when nothing is selected.
                            Spacer(modifier = Modifier.height(8.dp))

                            // Cancel button for movies
                            OutlinedButton(
                                onClick = onDismiss,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    containerColor = ElneViaBlack,
                                    contentColor = ElneViaRed
                                ),
                                border = BorderStroke(2.dp, ElneViaRed),
                                shape = RoundedCornerShape(6.dp)
                            ) {
                                Text(
                                    text = "Cancel",
                                    fontWeight = FontWeight.SemiBold
                                )
                            }

                            Spacer(modifier = Modifier.height(20.dp))

                            // The permission and patience note is shown only in the movie layout.
                            Text(
                                text = "Ensure the app has necessary permission to download/access files. It may take some time for download to start. Please be patient.",
                                style = MaterialTheme.typography.bodySmall,
                                color = ElneViaLightGray,
                                textAlign = TextAlign.Center
                            )
                        } else {
                            // Episode layout: split button (play/download)
                            if (content is DownloadableContent.EpisodeContent) {
                                // This row is only reached when content is not a movie, and the
                                // type check also gates it. Both buttons use weight(1f): they
                                // split the row evenly when Play is present, and Download takes
                                // the full width when onPlay is null. The Download action receives
                                // actionMode as well as the selection. This is the same state that
                                // decides whether the location selector above is shown, and the
                                // button's label is drawn from it too.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Play button
                                    if (onPlay != null) {
                                        // Keying remember on onPlay means a new PlayAction is
                                        // built only when that callback changes, while the
                                        // selectedFile state it holds stays the same object. Like
                                        // Download, it stays disabled until a file is selected,
                                        // and its text is drawn at 30% alpha while disabled.
                                        OutlinedButton(
                                            onClick = remember(onPlay) { PlayAction(onPlay, selectedFile) },
                                            enabled = selectedFile.value != null,
                                            modifier = Modifier.weight(1f),
                                            colors = ButtonDefaults.outlinedButtonColors(
                                                contentColor = ElneViaWhite,
                                                disabledContentColor = ElneViaWhite.copy(alpha = 0.3f)
                                            ),
                                            border = ButtonDefaults.outlinedButtonBorder
                                                .copy(brush = BorderStroke(1.dp, ElneViaWhite).brush)
                                        ) {
                                            Text(text = "Play Episode")
                                        }
                                    }

                                    // Download button
                                    Button(
                                        onClick = DownloadOrSetModeAction(onDownload, selectedDownloadLocation, selectedFile, actionMode),
                                        enabled = selectedFile.value != null,
                                        modifier = Modifier.weight(1f),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = ElneViaRed,
                                            contentColor = ElneViaWhite,
                                            disabledContainerColor = ElneViaRed.copy(alpha = 0.3f)
                                        ),
                                        content = { DownloadButtonLabel(actionMode) }
                                    )
                                }
                            }
                        }
                    }
                }
    }
}
