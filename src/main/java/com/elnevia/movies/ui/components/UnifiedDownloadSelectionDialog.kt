/*
 * Renders a dialog where the user picks a resolution file of a movie or episode to play or
 * download, chooses where downloads go and, for non-episode lists, sees server health for the
 * chosen file. UnifiedDownloadSelectionDialog sizes and frames the dialog and holds the chosen
 * file and the action mode as remembered state, then hands them with every callback to
 * UnifiedDownloadSelectionDialogContent. FileQualitySelector and DownloadLocationSelector keep no
 * selection of their own: they draw whatever value they are given and report taps through
 * callbacks, so a choice appears only after the caller passes the new value back. Both switch on
 * isEpisode between a card-and-radio layout and a compact row layout.
 */
package com.elnevia.movies.ui.components

import android.os.Environment
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.zIndex
import com.elnevia.movies.R
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.ServerHealthDetail
import com.elnevia.movies.ui.model.DownloadLocation
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaGreen
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.util.DownloadMetricsFormatter
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Entry point of the dialog; whether it is shown is up to the caller, which must stop composing it
 * when onDismiss fires. onPlay defaults to null and adBannerScript may be null; both are passed
 * through unchanged to the content composable.
 */
@Composable
fun UnifiedDownloadSelectionDialog(
    content: DownloadableContent,
    selectedDownloadLocation: DownloadLocation,
    onDismiss: () -> Unit,
    onPlay: ((ContentResolution) -> Unit)? = null,
    onDownload: (ContentResolution, DownloadLocation) -> Unit,
    onDownloadLocationChanged: (DownloadLocation) -> Unit,
    onSelectDirectory: () -> Unit,
    adBannerScript: String? = null
) {
    // Sets an upper bound on the card height as a share of the screen height. On an 800dp-tall
    // screen a movie gets at most 560dp and an episode at most 640dp. The when has no else branch,
    // so it compiles only because these two cases cover every DownloadableContent.
    val dialogHeight = when (content) {
        is DownloadableContent.MovieContent -> LocalConfiguration.current.screenHeightDp.dp * 0.7f
        is DownloadableContent.EpisodeContent -> LocalConfiguration.current.screenHeightDp.dp * 0.8f
    }
    // Starts as null, meaning no file is chosen yet. remember has no keys, so the choice survives
    // recomposition while the dialog stays composed, even if a different content value is passed
    // in.
    val selectedFile = remember { mutableStateOf<ContentResolution?>(null) }
    // The action mode ("download" once the episode download button was pressed), handed on as a
    // mutable holder.
    val action = remember { mutableStateOf<String?>(null) }
    // Made here rather than inside the content, so the scroll position lasts as long as this
    // composable does and is handed in ready to use.
    val scrollState = rememberScrollState()
    
    // A back press or a tap outside calls onDismissRequest. The dialog never closes itself.
    Dialog(onDismissRequest = onDismiss) {
        // Fills the space the dialog window gives it with an 80% opaque black layer and centres
        // the card, leaving 16dp of padding on each side.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ElneViaBlack.copy(alpha = 0.8f))
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // heightIn only caps the height, so short content gives a shorter card. The Card's
            // content lambda runs in a ColumnScope, and that scope is passed as `this` to the
            // function returned by UnifiedDownloadSelectionDialogContent.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = dialogHeight),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = ElneViaBlack)
            ) {
                // The card body: title, quality list, location, ad banner and the play / download
                // buttons.
                UnifiedDownloadSelectionDialogContent(
                    scrollState, content, selectedDownloadLocation, onDownloadLocationChanged, onSelectDirectory,
                    adBannerScript, onDismiss, selectedFile, action, onDownload, onPlay
                )(this)
            }
        }
    }
}

/**
 * Draws one entry per file. Selection is matched with ==, so any file equal to selectedFile is
 * shown as selected. Tapping an entry only calls onFileSelected; the highlight moves only when the
 * caller passes the new file back in.
 */
@Composable
fun FileQualitySelector(
    files: List<ContentResolution>,
    selectedFile: ContentResolution?,
    onFileSelected: (ContentResolution) -> Unit,
    isEpisode: Boolean = false
) {
    // Episode layout: each file is a tinted card with a radio button on the right. The default
    // layout is a flat row with a divider below it.
    if (isEpisode) {
        // Every file is composed at once with no lazy list, so a long list depends on the
        // scrolling container the caller puts it in.
        files.forEach { file ->
            val isSelected = selectedFile == file
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The card and its radio button both call the same callback, so a tap
                        // anywhere on the card selects the file.
                        onFileSelected(file)
                    },
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected)
                        ElneViaRed.copy(alpha = 0.2f)
                    else
                        ElneViaWhite.copy(alpha = 0.05f)
                ),
                shape = RoundedCornerShape(8.dp)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column {
                        // A null quality is shown as "Standard Quality".
                        Text(
                            text = file.quality ?: "Standard Quality",
                            color = ElneViaWhite,
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                        )
                        // The size is divided by 1024 twice to give mebibytes. With an integer
                        // size the result is truncated, so 1,572,864 bytes shows "1 MB" and
                        // anything under 1,048,576 shows "0 MB". A size of zero or less shows
                        // "Size unknown". The if expression is the last operand of the + chain, so
                        // it is appended after the bullet.
                        Text(
                            text = file.format + " • " + if (file.size > 0) "${file.size / 1024 / 1024} MB" else "Size unknown",
                            color = ElneViaWhite.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    RadioButton(
                        selected = isSelected,
                        onClick = { onFileSelected(file) },
                        colors = RadioButtonDefaults.colors(
                            selectedColor = ElneViaRed,
                            unselectedColor = ElneViaWhite.copy(alpha = 0.6f)
                        )
                    )
                }
            }
            // Added after every card, the last one included.
            Spacer(modifier = Modifier.height(8.dp))
        }
    } else {
        files.forEach { file ->
            val isSelected = selectedFile == file
            // background and clickable come before padding, so the highlight and the touch area
            // also cover the 8dp vertical padding.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isSelected) ElneViaGray.copy(alpha = 0.2f) else Color.Transparent)
                    .clickable { onFileSelected(file) }
                    .padding(vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.download_icon),
                        contentDescription = null,
                        tint = ElneViaRed,
                        modifier = Modifier
                            .size(24.dp)
                            .padding(end = 8.dp)
                    )
                    // Kept to a single line and cut off with an ellipsis, so long quality or
                    // format strings never make the row taller. The byte count is formatted by
                    // DownloadMetricsFormatter, not by the MB arithmetic used in the episode
                    // layout.
                    Text(
                        text = "${file.quality} - ${file.format} (${DownloadMetricsFormatter.formatBytes(file.size)})",
                        color = ElneViaWhite,
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
                // Server health is shown only under the selected row, and only when it has
                // details, so choosing a file expands that row.
                if (isSelected && file.serverDetails.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(12.dp))
                    ServerHealthSection(
                        serverDetails = file.serverDetails,
                        modifier = Modifier.padding(start = 32.dp, end = 12.dp)
                    )
                }
            }
            // Drawn below every row, the last one included.
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = ElneViaGray.copy(alpha = 0.4f)
            )
        }
    }
}

/**
 * Returns without composing anything for an empty list, so it still behaves correctly when a
 * caller has not checked first.
 */
@Composable
private fun ServerHealthSection(
    serverDetails: List<ServerHealthDetail>,
    modifier: Modifier = Modifier
) {
    if (serverDetails.isEmpty()) return

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Server health",
            style = MaterialTheme.typography.bodySmall,
            color = ElneViaLightGray
        )
        // A divider goes only between rows: index < lastIndex skips the last one. With three
        // servers, dividers follow rows 0 and 1.
        serverDetails.forEachIndexed { index, detail ->
            ServerHealthRow(index = index, detail = detail)
            if (index < serverDetails.lastIndex) {
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 0.5.dp,
                    color = ElneViaGray.copy(alpha = 0.3f)
                )
            }
        }
    }
}

/**
 * index is zero-based and is shown to the user as index + 1, so the first server reads "Server 1".
 */
@Composable
private fun ServerHealthRow(
    index: Int,
    detail: ServerHealthDetail
) {
    // A slow server gets a red dot and red speed text. Every other server gets a green dot.
    val healthColor = if (detail.slowFlag) ElneViaRed else ElneViaGreen
    // Only a positive speed is formatted. Zero, negative values and NaN, which fails the > 0.0
    // test, give "Unknown". Locale.US keeps the decimal point as "." whatever the device locale,
    // so 12.345 becomes "12.3 Mbps".
    val speedLabel = detail.availableSpeed.takeIf { it > 0.0 }?.let { value ->
        String.format(Locale.US, "%.1f Mbps", value)
    } ?: "Unknown"
    // A latency of zero or less is treated as not measured and shown as "Unknown". 120 is shown as
    // "120 ms".
    val latencyLabel = detail.responseMs.takeIf { it > 0 }?.let { value ->
        "$value ms"
    } ?: "Unknown"

    // SpaceBetween puts the dot and label at the left edge and the metrics at the right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A 10dp filled circle that acts as the health indicator.
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .background(healthColor, CircleShape)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Server ${index + 1}",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaWhite
            )
        }
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = "Speed $speedLabel",
                style = MaterialTheme.typography.bodySmall,
                color = if (detail.slowFlag) ElneViaRed else ElneViaLightGray
            )
            Text(
                text = "Latency $latencyLabel",
                style = MaterialTheme.typography.bodySmall,
                color = ElneViaLightGray
            )
        }
    }
}

/**
 * Lets the user choose between DownloadLocation.DEFAULT and a custom folder. Choosing the default
 * calls onLocationChanged directly. Choosing a custom folder only calls onSelectDirectory, so the
 * caller must run its own folder picker and pass the resulting location back.
 */
@Composable
fun DownloadLocationSelector(
    selectedLocation: DownloadLocation,
    onLocationChanged: (DownloadLocation) -> Unit,
    onSelectDirectory: () -> Unit,
    isEpisode: Boolean = false
) {
    val context = LocalContext.current
    // getExternalFilesDir returns null when shared storage is not available. In that case the
    // label falls back to a string resource instead of a real path. The path is looked up again on
    // every recomposition.
    val defaultDownloadPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
        ?: stringResource(id = R.string.default_download_location)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Episode layout: two selectable cards, one for the default location and one for a custom
        // location. The default layout is a label with a tooltip plus one clickable folder row.
        if (isEpisode) {
            Text(
                text = "Download Location",
                color = ElneViaWhite,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(12.dp))
            
            // Default location option
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The card and its radio button both select DEFAULT.
                        onLocationChanged(DownloadLocation.DEFAULT)
                    },
                colors = CardDefaults.cardColors(
                    containerColor = if (selectedLocation == DownloadLocation.DEFAULT)
                        ElneViaRed.copy(alpha = 0.2f)
                    else
                        ElneViaWhite.copy(alpha = 0.05f)
                ),
                shape = RoundedCornerShape(8.dp)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    RadioButton(
                        selected = selectedLocation == DownloadLocation.DEFAULT,
                        onClick = { onLocationChanged(DownloadLocation.DEFAULT) },
                        colors = RadioButtonDefaults.colors(
                            selectedColor = ElneViaRed,
                            unselectedColor = ElneViaWhite.copy(alpha = 0.6f)
                        )
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text(
                            text = "Default Location",
                            color = ElneViaWhite,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = defaultDownloadPath,
                            color = ElneViaWhite.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(8.dp))
            
            // Custom location option
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Calls onSelectDirectory even when a custom location is already selected,
                        // so tapping again lets the user pick a different folder. It never calls
                        // onLocationChanged.
                        onSelectDirectory()
                    },
                colors = CardDefaults.cardColors(
                    containerColor = if (selectedLocation != DownloadLocation.DEFAULT)
                        ElneViaRed.copy(alpha = 0.2f)
                    else
                        ElneViaWhite.copy(alpha = 0.05f)
                ),
                shape = RoundedCornerShape(8.dp)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.selectfolder),
                        contentDescription = "Select folder",
                        tint = ElneViaRed,
                        modifier = Modifier.size(24.dp)
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text(
                            text = if (selectedLocation != DownloadLocation.DEFAULT) "Custom Location" else "Select Custom Location",
                            color = ElneViaWhite,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Shows the path of whatever location is selected, not one kept for this
                        // card. A null path shows the prompt instead. A single line with an
                        // ellipsis keeps long paths from wrapping.
                        Text(
                            text = selectedLocation.path ?: "Tap to select a custom download location",
                            color = ElneViaWhite.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        } else {
            // tooltipState.show() is a suspend call, so it needs a scope. This scope is tied to
            // the composition and is cancelled when the selector leaves it.
            val coroutineScope = rememberCoroutineScope()
            val tooltipState = rememberTooltipState()

            Row(
                modifier = Modifier.padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Select Download Folder: ",
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                    color = ElneViaWhite
                )

                // The tooltip shows the full path, which the folder row below shortens to its last
                // segment. A null path falls back to the default download path worked out above.
                TooltipBox(
                    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                    tooltip = {
                        Surface(
                            color = ElneViaGray,
                            shape = RoundedCornerShape(8.dp),
                            tonalElevation = 4.dp
                        ) {
                            Text(
                                text = selectedLocation.path ?: defaultDownloadPath,
                                color = ElneViaWhite,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.background(ElneViaGray, shape = RoundedCornerShape(8.dp)),
                                softWrap = false,
                                overflow = TextOverflow.Clip
                            )
                        }
                    },
                    state = tooltipState,
                    modifier = Modifier.zIndex(10f),
                    content = {
                        Icon(
                            painter = painterResource(id = R.drawable.info_icon),
                            contentDescription = "Show full path",
                            tint = ElneViaWhite,
                            modifier = Modifier
                                .size(20.dp)
                                .clickable {
                                    // Launched from the click handler because the click callback
                                    // is not a suspend function.
                                    coroutineScope.launch {
                                        tooltipState.show()
                                    }
                                }
                        )
                    }
                )
            }
            
            // The whole row is clickable, not just the icon, and it opens the same directory
            // picker callback as the episode layout.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .clickable { onSelectDirectory() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.selectfolder),
                    contentDescription = stringResource(id = R.string.select_download_location),
                    tint = ElneViaRed,
                    modifier = Modifier
                        .size(24.dp)
                        .padding(end = 8.dp)
                )
                // Shows only the part after the last "/". "/storage/emulated/0/Movies" becomes
                // "Movies", a path with no "/" is shown whole, and a path ending in "/" shows an
                // empty label. A null path shows the default location's string resource.
                Text(
                    text = selectedLocation.path?.substringAfterLast("/")
                        ?: stringResource(id = R.string.default_download_location),
                    color = ElneViaWhite,
                    style = MaterialTheme.typography.bodyMedium,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
