/*
 * Renders a series detail header in Jetpack Compose: a poster beside the name, release year,
 * rating, status badge and episode counts, followed by a collapsible plot and a short genre list.
 * SeriesInfoHeader reads a Series object. It passes the plot to SeriesPlotSection and the genres
 * to SeriesGenreAndTagList, which can open SeriesGenresDialog for the full list. The only state is
 * local: the list and plot composables each keep a remembered Boolean, so dialog visibility and
 * expansion belong to one instance and reset when it leaves the composition. Taps on the IMDB Info
 * label go up through onImdbInfoClick, and the preview functions feed fixed sample data into each
 * piece.
 */
package com.elnevia.movies.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.elnevia.movies.entities.Series
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.util.RendererUtility
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

/**
 * Character budget for the collapsed plot, including the "... Read more" suffix; a longer plot is
 * cut so that prefix plus suffix total exactly this many characters.
 */
private const val MaxPlotCharacters = 150
/**
 * Line cap for the collapsed plot text only; the expanded text has no line limit.
 */
private const val MaxLines = 3

/**
 * Stateless header: every value shown is read from series on each recomposition, and its only
 * output is the onImdbInfoClick callback, which does nothing by default.
 */
@Composable
fun SeriesInfoHeader(
    series: Series,
    modifier: Modifier = Modifier,
    onImdbInfoClick: () -> Unit = {}
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The poster has a fixed 120 by 180 dp size, and the text column takes weight 1f, so it
        // fills the remaining width and long names wrap or ellipsize rather than pushing the
        // poster aside.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Series Poster
            RendererUtility.renderSeriesImage(
                imageUrl = series.seriesImage,
                contentDescriptionText = "Series poster",
                modifier = Modifier
                    .width(120.dp)
                    .height(180.dp),
                contentScale = ContentScale.Crop
            )

            // Series Information
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = series.seriesName,
                    style = MaterialTheme.typography.headlineSmall,
                    color = ElneViaWhite,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                // Release date
                val formattedSeriesDate =
                    if (series.seriesDate > 0) {
                        // A new formatter is built on each recomposition with the device locale
                        // and default time zone, and its pattern yields only the year, so a
                        // timestamp near New Year can show a different year on devices in
                        // different zones.
                        val formatter = SimpleDateFormat(
                            "yyyy",
                            Locale.getDefault()
                        )
                        // seriesDate is read as milliseconds since the epoch; zero or negative
                        // values skip formatting and show "Unknown".
                        formatter.format(Date(series.seriesDate))
                    } else "Unknown"

                Text(
                    text = formattedSeriesDate,
                    style = MaterialTheme.typography.bodyMedium,
                    color = ElneViaWhite.copy(alpha = 0.7f)
                )

                // IMDb Rating
                if (series.imdbRating > 0) {
                    // The whole rating row is left out when imdbRating is zero or negative, and
                    // the vote count lives only inside it, so votes are never shown without a
                    // rating.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "★",
                            style = MaterialTheme.typography.bodyMedium,
                            color = ElneViaWhite
                        )
                        // Formats to one decimal place with the default locale, so 8.2 renders as
                        // "8.2" here but may use a comma separator on some locales.
                        Text(
                            text = String.format("%.1f", series.imdbRating),
                            style = MaterialTheme.typography.bodyMedium,
                            color = ElneViaWhite
                        )
                        if (series.imdbVotes > 0) {
                            Text(
                                text = "(${series.imdbVotes} votes)",
                                style = MaterialTheme.typography.bodySmall,
                                color = ElneViaWhite.copy(alpha = 0.7f)
                            )
                        }
                    }
                }

                // Status and Stats
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val canShowStatus = !series.seriesStatus.isNullOrEmpty()
                    // Status badge
                    if (canShowStatus) {
                        // Lowercasing with Locale.ROOT lets "Ended" and "ENDED" both match
                        // whatever the device language; any other status, such as the preview's
                        // "Ongoing", gets the outline colour.
                        val backgroundColor = when (series.seriesStatus?.lowercase(Locale.ROOT)) {
                            "ended" -> MaterialTheme.colorScheme.primary
                            "continuing" -> MaterialTheme.colorScheme.secondary
                            else -> MaterialTheme.colorScheme.outline
                        }

                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = backgroundColor,
                            modifier = Modifier.padding(end = 4.dp)
                        ) {
                            // The elvis fallback only satisfies the nullable type, since
                            // canShowStatus has already ensured a non-empty value here.
                            Text(
                                text = series.seriesStatus ?: "",
                                style = MaterialTheme.typography.labelSmall,
                                color = ElneViaWhite,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                            )
                        }
                    }

                    // Counts are printed as they are, so zero values still show, e.g. "0 episodes
                    // • 0 seasons", and there is no singular form.
                    Text(
                        text = "${series.totalEpisodes} episodes • ${series.totalSeasons} seasons",
                        style = MaterialTheme.typography.bodySmall,
                        color = ElneViaWhite.copy(alpha = 0.7f)
                    )
                }

                // IMDB Info Button
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // clickable comes before padding, so the padded area is part of the tap
                    // target.
                    Text(
                        text = "IMDB Info",
                        style = MaterialTheme.typography.bodyMedium,
                        color = ElneViaWhite,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clickable { onImdbInfoClick() }
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    )
                }
            }
        }

        // Plot Section
        if (series.seriesPlot.isNullOrEmpty().not()) {
            // The let only narrows the nullable type, because the surrounding check has already
            // excluded null and empty plots.
            series.seriesPlot?.let { SeriesPlotSection(it) }
        }

        // Genre and Tag List
        if (series.seriesGenres.isNotEmpty()) {
            // An empty title makes SeriesGenreAndTagList leave out its label, so only the genre
            // names appear here.
            SeriesGenreAndTagList(series.seriesGenres, "")
        }
    }
}

/**
 * The sample series fills every field so all optional parts render: a rating with votes, an
 * unmatched status that takes the outline colour, a long plot and five genres.
 */
@Preview(showBackground = true, apiLevel = 35, name = "Series Info Header")
@Composable
fun SeriesInfoHeaderPreview() {
    // Series is filled through apply after construction, and seriesGenres is appended to rather
    // than assigned, so it has to be a non-null mutable list already.
    val mockSeries = Series().apply {
        seriesName = "The Witcher"
        seriesDate = 1576800000000L // Dec 20, 2019
        seriesImage = "https://image.tmdb.org/t/p/w500/rB5w42wNo1oH9G4y4NBzHroH6JX.jpg"
        imdbRating = 8.2f
        imdbVotes = 450000
        seriesStatus = "Ongoing"
        totalEpisodes = 16
        totalSeasons = 2
        seriesPlot =
            "Geralt of Rivia, a solitary monster hunter, struggles to find his place in a world where people often prove more wicked than beasts. But when destiny hurtles him toward a powerful sorceress, and a young princess with a dangerous secret, the three must learn to navigate the increasingly volatile Continent together."
        seriesGenres.addAll(listOf("Action", "Adventure", "Fantasy", "Drama", "Mystery"))
    }

    MaterialTheme {
        Surface {
            SeriesInfoHeader(series = mockSeries)
        }
    }
}

/**
 * Shows at most three entries inline plus a "+N more" link that opens a dialog with all of them;
 * an empty list draws nothing.
 */
@Composable
internal fun SeriesGenreAndTagList(
    listItems: List<String>,
    title: String
) {
    if (listItems.isNotEmpty()) {

        // Remembered inside the non-empty branch, so the dialog flag exists only while the list
        // has items and starts false again if it refills.
        val showDialog = remember { mutableStateOf(false) }

        // Exactly three items still fit without the overflow link; four or more bring it in.
        val shouldShowViewAll = (listItems.size > 3)

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (title.isNotEmpty()) {
                Text(
                    text = "$title: ",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = ElneViaLightGray,
                        fontWeight = FontWeight.Bold
                    )
                )
            }

            // weight(1f) gives the lazy row the width left after the optional title, and it
            // scrolls horizontally if the names and the link do not fit.
            LazyRow(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val visibleItems = listItems.take(3)
                // Every visible item except the last gets ", ", and the last gets one too when the
                // overflow link follows. With five genres the row reads "Action, Adventure,
                // Fantasy, +2 more"; with three it reads "Action, Adventure, Fantasy" with no
                // trailing comma.
                itemsIndexed(visibleItems) { index, item ->
                    SeriesGenreAndTagListItem(
                        item,
                        index < visibleItems.lastIndex || shouldShowViewAll
                    )
                }

                if (shouldShowViewAll) {
                    item {
                        // Counts only the hidden items, total minus the three shown, e.g. six
                        // genres give "+3 more".
                        Text(
                            text = "+${listItems.size - 3} more",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color = ElneViaLightGray,
                                fontWeight = FontWeight.Bold
                            ),
                            modifier = Modifier.clickable { showDialog.value = true }
                        )
                    }
                }

            }
        }

        if (showDialog.value) {
            // The dialog receives the full list, including the three items already visible inline.
            SeriesGenresDialog(
                genres = listItems,
                onDismiss = { showDialog.value = false }
            )
        }
    }
}

@Preview(showBackground = true, apiLevel = 35, name = "Series Genre List", showSystemUi = true)
@Composable
fun SeriesGenreAndTagListPreview() {
    // Six entries, so the preview shows three names followed by "+3 more".
    val genres = listOf("Action", "Adventure", "Fantasy", "Drama", "Sci-Fi", "Thriller")

    MaterialTheme {
        Surface {
            SeriesGenreAndTagList(listItems = genres, title = "Genres")
        }
    }
}

/**
 * One inline entry; maxLines 1 with ellipsis keeps a long name on a single line.
 */
@Composable
internal fun SeriesGenreAndTagListItem(
    item: String,
    addSeparator: Boolean
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = item,
            modifier = Modifier.clickable {  },
            style = MaterialTheme.typography.bodyMedium.copy(color = ElneViaLightGray),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The caller decides this per item from its position and whether the overflow link
        // follows.
        if (addSeparator) {
            Text(
                text = ", ",
                style = MaterialTheme.typography.bodyMedium.copy(color = ElneViaLightGray)
            )
        }
    }
}

@Preview(showBackground = true, apiLevel = 35, name = "Series Genre List Item", showSystemUi = true)
@Composable
fun SeriesGenreAndTagListItemPreview() {
    MaterialTheme {
        SeriesGenreAndTagListItem(item = "Action", addSeparator = true)
    }
}

/**
 * Each way out of the dialog calls the same onDismiss: the Close button, a tap outside, or a tap
 * on any genre row. The caller's visibility flag is therefore the only state to reset.
 */
@Composable
internal fun SeriesGenresDialog(
    genres: List<String>,
    onDismiss: () -> Unit
) {
    val cardColors = MaterialTheme.colorScheme.surface

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "Close")
            }
        },
        title = {
            Text(text = "Genres")
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Rows fill the width, so the whole line, not just the word, is a tap target.
                genres.forEach { genre ->
                    Text(
                        text = genre,
                        color = ElneViaWhite,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onDismiss() }
                            .padding(vertical = 8.dp)
                    )
                }
            }

        },
        containerColor = cardColors
    )
}

@Preview(showBackground = true, apiLevel = 35, name = "Series Genres Dialog", showSystemUi = true)
@Composable
fun SeriesGenresDialogPreview() {
    val mockGenres = listOf("Action", "Adventure", "Fantasy", "Drama", "Sci-Fi", "Thriller")

    MaterialTheme {
        Surface {
            SeriesGenresDialog(genres = mockGenres, onDismiss = {})
        }
    }
}

/**
 * When collapsed it shows the plot trimmed to MaxPlotCharacters with a tappable "... Read more"
 * suffix, and when expanded it shows the full plot with " Show less". Taps are resolved by
 * character offset into the annotated string, so only taps on the suffix change state.
 */
@Composable
internal fun SeriesPlotSection(plot: String) {
    // Starts collapsed and is remembered per instance, so a newly composed plot section always
    // opens collapsed.
    val isExpanded = remember { mutableStateOf(false) }
    // Takes size and line height from bodyMedium but uses a fixed translucent white, so the
    // theme's text colour does not apply.
    val textStyle = TextStyle(
        color = ElneViaWhite.copy(alpha = 0.9f),
        fontSize = MaterialTheme.typography.bodyMedium.fontSize,
        lineHeight = MaterialTheme.typography.bodyMedium.lineHeight
    )

    if (isExpanded.value) {
        // The suffix comes after the full plot, so its characters start at offset plot.length.
        val txt = buildAnnotatedString {
            append(plot)
            withStyle(
                style = SpanStyle(
                    color = ElneViaLightGray,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append(" Show less")
            }
        }

        // Offsets at or past plot.length fall inside " Show less"; taps on the plot body leave the
        // text expanded.
        ClickableText(
            text = txt,
            style = textStyle,
            onClick = { offset ->
                if (offset >= plot.length) {
                    isExpanded.value = false
                }
            }
        )
    } else {
        val truncatedText = buildAnnotatedString {
            append(
                if (plot.length > MaxPlotCharacters) {
                    // Leaves room for the 13-character suffix: a 200-character plot keeps its
                    // first 137 characters, and with the suffix the string is exactly 150 long.
                    plot.take(MaxPlotCharacters - "... Read more".length)
                } else {
                    plot
                }
            )
            // Plots of 150 characters or fewer are shown whole with no suffix and cannot be
            // expanded.
            if (plot.length > MaxPlotCharacters) {
                withStyle(
                    style = SpanStyle(
                        color = ElneViaLightGray,
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    append("... Read more")
                }
            }
        }

        ClickableText(
            text = truncatedText,
            style = textStyle,
            overflow = TextOverflow.Ellipsis,
            onClick = { offset ->
                // Check if we clicked on "Read more"
                val readMoreStart = min(plot.length, MaxPlotCharacters - "... Read more".length)
                if (plot.length > MaxPlotCharacters && offset >= readMoreStart) {
                    // Whenever truncation applies, plot.length is above 150, so readMoreStart is
                    // 137, the suffix's first offset. In the 200-character example, taps on
                    // offsets 137 to 149 expand the text and taps before them do nothing.
                    isExpanded.value = true
                }
            },
            maxLines = MaxLines
        )
    }
}

@Preview(showBackground = true, apiLevel = 35, name = "Series Plot Section")
@Composable
fun SeriesPlotSectionPreview() {
    // Long enough to pass MaxPlotCharacters, so the preview opens truncated with the suffix
    // showing.
    val longPlot =
        "This is a long plot that will definitely exceed the initial maximum lines allowed for the preview. It needs to be long enough to demonstrate the 'Read more' and 'Show less' functionality. We are adding more and more text here to ensure that the truncation and expansion work as expected. Let's see if this is enough text for the preview to work correctly."

    MaterialTheme {
        Surface {
            SeriesPlotSection(plot = longPlot)
        }
    }
}
