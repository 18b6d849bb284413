package com.elnevia.movies.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.ui.util.RendererUtility

/**
 * Card content for WatchedVideosListScreen.renderMovie().
 * Renders the movie thumbnail image, progress bar, and delete button.
 */
class RenderMovieCardContent(
    private val record: WatchRecord.WatchedMovieRecord,
    private val showDeleteConfirmation: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) = scope.run {
        Box(modifier = Modifier.fillMaxSize()) {
            // Drawn first so the progress bar and delete button, as later Box children, stack on
            // top of the image.
            RendererUtility.renderMovieImage(
                image = record.movie.movieImage,
                contentDescription = record.movie.movieName,
                modifier = Modifier.fillMaxSize()
            )
            val watchRecord = record.watchRecord
            val total = watchRecord.totalContentDuration
            val position = watchRecord.watchPosition
            // The bar is drawn only for a positive duration, so the division below never divides
            // by zero, and finished records show no bar.
            if (total > 0 && !watchRecord.completed) {
                // Fraction of the card width to fill red: 1500 watched of 6000 gives 0.25, a
                // quarter of the width.
                val progress = position.toFloat() / total.toFloat()
                Box(
                    modifier = Modifier.fillMaxWidth().height(4.dp)
                        .background(Color.LightGray.copy(alpha = 0.3f))
                        .align(Alignment.BottomCenter)
                ) {
                    Box(
                        modifier = Modifier.fillMaxWidth(progress).height(4.dp)
                            .background(ElneViaRed)
                    )
                }
            }
            // Padding comes before clip and background, so the red circle and its tap area are
            // 20dp, inset 2dp from the corner.
            Box(
                modifier = Modifier.align(Alignment.TopEnd).size(24.dp).padding(2.dp)
                    .clip(CircleShape).background(ElneViaRed.copy(alpha = 0.7f))
                    .clickable(onClick = remember { RenderMovieDeleteClick(showDeleteConfirmation) })
            ) {
                Icon(
                    imageVector = Icons.Filled.Close, contentDescription = "Delete",
                    modifier = Modifier.size(16.dp).align(Alignment.Center),
                    tint = ElneViaWhite
                )
            }
        }
    }
}
