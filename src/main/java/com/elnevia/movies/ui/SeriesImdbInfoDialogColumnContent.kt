/*
 * Lays out the body of a dialog about a series' IMDB data: a title, a segmented row, the section
 * picked by the selected segment, and a close button on the right. The segmented row and the when
 * block read the same selectedIndex state, so tapping a segment writes a new index, recomposes
 * this column and swaps the section shown. The caller supplies the segment labels, and only their
 * order ties each label to a section. The function keeps no state of its own: the index and the
 * dismiss action both come from the caller.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.elnevia.movies.entities.Series
import com.elnevia.movies.managers.ImdbDataManager
import com.elnevia.movies.ui.components.PlotSummaryContent
import com.elnevia.movies.ui.components.ReviewsContent
import com.elnevia.movies.ui.components.SynopsisContent
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

/**
 * The caller owns selectedIndex, so it also picks the starting section. For example, an initial
 * value of 1 opens on the plot summary.
 */
@Composable
fun SeriesImdbInfoDialogColumnContent(
    series: Series,
    imdbDataManager: ImdbDataManager,
    segments: List<String>,
    buttonWidth: Dp,
    selectedIndex: MutableState<Int>,
    onDismiss: () -> Unit
) {
    // The 20.dp padding applies on all four sides inside the full width, and children stack from
    // the top, aligned to the start edge.
    Column(modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        // Long series names are cut to two lines and end with an ellipsis instead of pushing the
        // rest of the dialog down.
        Text(text = "IMDB Info - ${series.seriesName}", color = ElneViaWhite, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2)
        Spacer(modifier = Modifier.height(16.dp))
        // The row fills the width, but each button has the fixed buttonWidth. For example, three
        // segments at 100.dp take 300.dp whatever the dialog's width.
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            SegmentedButtonRowContent(segments, buttonWidth, selectedIndex)
        }
        Spacer(modifier = Modifier.height(16.dp))
        // The selected segment decides which IMDB section is shown
        when (selectedIndex.value) {
            // The index order must match segments: 0 is reviews, 1 is plot summary and 2 is
            // synopsis. Any other value shows no section. seriesID is passed as contentId with
            // isSeriesContent = true.
            0 -> ReviewsContent(contentId = series.seriesID, imdbDataManager = imdbDataManager, isSeriesContent = true)
            1 -> PlotSummaryContent(contentId = series.seriesID, imdbDataManager = imdbDataManager, isSeriesContent = true)
            2 -> SynopsisContent(contentId = series.seriesID, imdbDataManager = imdbDataManager, isSeriesContent = true)
        }
        Spacer(modifier = Modifier.height(20.dp))
        // Arrangement.End pushes the single button to the right edge of the full-width row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The click only calls onDismiss, so closing the dialog is left to the caller, and
            // selectedIndex is not changed here.
            Button(
                colors = ButtonDefaults.buttonColors(containerColor = ElneViaRed, contentColor = ElneViaWhite),
                onClick = onDismiss
            ) {
                // The button's label comes from SeriesDetailsScreenButtonContent, which is called
                // with no arguments.
                SeriesDetailsScreenButtonContent()
            }
        }
    }
}
