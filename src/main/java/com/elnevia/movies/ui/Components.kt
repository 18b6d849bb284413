/*
 * Shows a movie's or a series' details in a modal bottom sheet. Each function first derives a
 * release year from an epoch-millisecond timestamp and a comma-joined genre label, wrapping both
 * in remember keyed on their source field. It then lays out a scrolling column in this order: a
 * handle bar, a title row with a close button, a divider, and labelled detail lines. Swiping the
 * sheet away and tapping the close icon both call the caller's onDismiss. Neither function holds
 * visibility state, so the sheet stays on screen until the caller stops composing it.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elnevia.movies.R
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.Series
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaWhite
import java.util.Calendar

/**
 * Renders every movie field without conditions. Missing values fall back to placeholder text only
 * for the year, genres, title and plot.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MovieDetailsBottomSheet(movie: Movie, onDismiss: () -> Unit) {
    // movieDate is read as milliseconds since the epoch. Zero or any negative value gives null,
    // which the Year line shows as "N/A". Calendar.getInstance uses the device's default time
    // zone, so a timestamp near midnight on New Year's Eve can yield different years on devices in
    // different zones.
    val extractedYear = remember(movie.movieDate) {
        if (movie.movieDate > 0) {
            Calendar.getInstance().apply {
                timeInMillis = movie.movieDate
            }.get(Calendar.YEAR)
        } else {
            null
        }
    }

    // For example, ["Drama", "Crime"] becomes "Drama, Crime" and an empty list becomes "N/A".
    // remember compares its key by equality, so the string is rebuilt only when the genre list
    // changes.
    val genreString = remember(movie.movieGenres) {
        if (movie.movieGenres.isNotEmpty()) movie.movieGenres.joinToString(", ") else "N/A"
    }

    // The container is black at 90% opacity. Content colour defaults to white for children that
    // don't set their own colour.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = ElneViaBlack.copy(alpha = 0.9f),
        contentColor = ElneViaWhite
    ) {
        // Padding is applied after verticalScroll, so it belongs to the scrolled content and moves
        // with it. A long plot scrolls inside the sheet rather than being cut off.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A 40×4 dp rounded bar used as a handle. The align modifier centres only this child
            // and overrides the column's Start alignment.
            Box(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(40.dp, 4.dp)
                    .background(ElneViaGray, RoundedCornerShape(2.dp))
            )
            Spacer(Modifier.height(8.dp))

            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f, fill = false) caps the title at the width left over after the close
                // button. A long name ellipsizes on one line instead of pushing the button off
                // screen, while a short name keeps its natural width. A null name shows "Unknown
                // Title".
                Text(
                    text = movie.movieName ?: "Unknown Title",
                    style = MaterialTheme.typography.titleMedium,
                    color = ElneViaWhite,
                    modifier = Modifier.weight(1f, fill = false),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Routes to the same onDismiss as onDismissRequest, so the caller handles both
                // ways of closing the sheet identically.
                IconButton(
                    onClick = onDismiss
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_close),
                        contentDescription = "Close Details",
                        tint = ElneViaWhite,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            Divider(color = ElneViaGray, thickness = 1.dp)
            Spacer(Modifier.height(16.dp))

            // Details
            Text(
                text = "Year: ${extractedYear ?: "N/A"}",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaLightGray,
                modifier = Modifier.padding(vertical = 4.dp)
            )
            // Runtime is interpolated as it stands, with no fallback text, unlike the title and
            // plot.
            Text(
                text = "Runtime: ${movie.movieRuntime}",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaLightGray,
                modifier = Modifier.padding(vertical = 4.dp)
            )
            // Rating and vote count are inserted exactly as stored. No formatting or placeholder
            // is applied.
            Text(
                text = "IMDb: ${movie.imdbRating} (${movie.imdbVotes} votes)",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaLightGray,
                modifier = Modifier.padding(vertical = 4.dp)
            )
            Text(
                text = "Genres: $genreString",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaLightGray,
                modifier = Modifier.padding(vertical = 4.dp)
            )
            // fillMaxWidth makes the plot wrap across the full sheet width. A null plot shows "No
            // plot available".
            Text(
                text = "Plot: ${movie.moviePlot ?: "No plot available"}",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaLightGray,
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .fillMaxWidth()
            )

            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Uses the same layout and fallbacks as the movie sheet. Runtime is replaced by seasons, episodes
 * and status, and each of those rows appears only when it has a meaningful value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeriesDetailsBottomSheet(series: Series, onDismiss: () -> Unit) {
    // The same rule as for movies: a seriesDate of 0 gives null and the line reads "Year: N/A".
    val extractedYear = remember(series.seriesDate) {
        if (series.seriesDate > 0) {
            Calendar.getInstance().apply {
                timeInMillis = series.seriesDate
            }.get(Calendar.YEAR)
        } else {
            null
        }
    }

    // An empty genre list gives "N/A". Otherwise the genres are joined with ", " in list order.
    val genreString = remember(series.seriesGenres) {
        if (series.seriesGenres.isNotEmpty()) series.seriesGenres.joinToString(", ") else "N/A"
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = ElneViaBlack.copy(alpha = 0.9f),
        contentColor = ElneViaWhite
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(40.dp, 4.dp)
                    .background(ElneViaGray, RoundedCornerShape(2.dp))
            )
            Spacer(Modifier.height(8.dp))

            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = series.seriesName ?: "Unknown Title",
                    style = MaterialTheme.typography.titleMedium,
                    color = ElneViaWhite,
                    modifier = Modifier.weight(1f, fill = false),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                IconButton(
                    onClick = onDismiss) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_close),
                        contentDescription = "Close Details",
                        tint = ElneViaWhite,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            Divider(color = ElneViaGray, thickness = 1.dp)
            Spacer(Modifier.height(16.dp))

            // Details
            Text(
                text = "Year: ${extractedYear ?: "N/A"}",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaLightGray,
                modifier = Modifier.padding(vertical = 4.dp)
            )
            // A count of 0 or below hides the row, so an unknown count shows nothing rather than
            // "Seasons: 0". A count of 5 shows "Seasons: 5".
            if (series.totalSeasons > 0) {
                Text(
                    text = "Seasons: ${series.totalSeasons}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = ElneViaLightGray,
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }
            // Follows the same rule as seasons: the row appears only when the episode count is
            // positive.
            if (series.totalEpisodes > 0) {
                Text(
                    text = "Episodes: ${series.totalEpisodes}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = ElneViaLightGray,
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }
            // The safe call produces a nullable Boolean, and comparing it with true treats null as
            // false. A null, empty or whitespace-only status such as "  " therefore hides the row.
            if (series.seriesStatus?.isNotBlank() == true) {
                Text(
                    text = "Status: ${series.seriesStatus}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = ElneViaLightGray,
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }
            // Unlike seasons and episodes, rating and votes are always shown, even when they hold
            // no data.
            Text(
                text = "IMDb: ${series.imdbRating} (${series.imdbVotes} votes)",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaLightGray,
                modifier = Modifier.padding(vertical = 4.dp)
            )
            Text(
                text = "Genres: $genreString",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaLightGray,
                modifier = Modifier.padding(vertical = 4.dp)
            )
            // The plot wraps across the full width. A null plot falls back to "No plot available".
            Text(
                text = "Plot: ${series.seriesPlot ?: "No plot available"}",
                style = MaterialTheme.typography.bodyMedium,
                color = ElneViaLightGray,
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .fillMaxWidth()
            )

            // Leaves 8 dp of space below the last line so the plot does not sit flush against the
            // sheet's bottom edge.
            Spacer(Modifier.height(8.dp))
        }
    }
}
