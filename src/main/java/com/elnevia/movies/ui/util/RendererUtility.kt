/*
 * Draws rounded poster images loaded with Coil and shows a loading or error overlay while the
 * image is not ready. Each public image function keeps the container's measured pixel size in
 * remembered state and fills it from onSizeChanged after layout. Only then does it build an
 * ImageRequest decoded at exactly that size, with disk and memory caching enabled. The painter
 * state read inside SubcomposeAsyncImage's content decides whether the image, LoadingPlaceholder
 * or ErrorPlaceholder is composed. The two public functions differ only in corner radius.
 */
package com.elnevia.movies.ui.util

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import com.elnevia.movies.R
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

/**
 * Utility class for rendering various UI components
 */
class RendererUtility private constructor() {
    /**
     * Members live in the companion so callers use them as RendererUtility.renderMovieImage(...);
     * the private constructor leaves no way to create an instance.
     */
    companion object {
        /**
         * Shows a movie image clipped to 10dp corners; imageUrl may be null and is passed to Coil
         * unchanged, and contentDescriptionText is also shown as the error overlay's text.
         */
        @Composable
        fun renderMovieImage(
            imageUrl: String?,
            contentDescriptionText: String,
            modifier: Modifier = Modifier,
            contentScale: ContentScale = ContentScale.Crop
        ) {
            // Capture the size of the box to request an optimally sized image
            var boxSize by remember { mutableStateOf(IntSize.Zero) }
            // Read during composition, as a composition local must be, and handed to the request
            // builder.
            val context = LocalContext.current

            // Skip image loading until we know the container size
            // Only render the content when we have non-zero dimensions
            val imageRequest = if (boxSize == IntSize.Zero) {
                // On the first composition nothing has been measured yet, so no sized request is
                // made for a 0x0 container.
                null // Don't create request yet
            } else {
                // Example: a container measured at 320x480 px yields a request decoded to exactly
                // 320x480, so any later size change produces a new request with the new
                // dimensions.
                ImageRequest.Builder(context)
                    .data(imageUrl)
                    // Request the exact size of the container
                    .size(boxSize.width, boxSize.height)
                    .precision(Precision.EXACT) // Ensure we get exactly the size we requested
                    .crossfade(true)
                    .placeholder(R.drawable.placeholder_image)
                    .error(R.drawable.placeholder_image)
                    // Ensure caching is enabled
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .build()
            }

            // SubcomposeAsyncImage is used so the content lambda below can read painter.state and
            // compose different UI for each state.
            SubcomposeAsyncImage(
                model = imageRequest,
                contentDescription = contentDescriptionText,
                modifier = modifier
                    .clip(RoundedCornerShape(10.dp))
                    .onSizeChanged { size ->
                        // Update the box size when the container size changes
                        // Only update if we have non-zero dimensions
                        if (size.width > 0 && size.height > 0 && size != boxSize) {
                            // Writing this state recomposes the function, which then builds the
                            // sized request. The size != boxSize check avoids redundant writes,
                            // and sizes with a zero width or height are ignored, so boxSize never
                            // returns to zero once set.
                            boxSize = size
                        }
                    },
                contentScale = contentScale
            ) {

                // The when covers all four painter states, so something is always drawn in the
                // clipped area.
                when (painter.state) {
                    is AsyncImagePainter.State.Success -> {
                        SubcomposeAsyncImageContent()
                    }
                    is AsyncImagePainter.State.Loading, is AsyncImagePainter.State.Empty -> {
                        // Empty is grouped with Loading, so the spinner also shows before a
                        // request has started.
                        LoadingPlaceholder()
                    }
                    is AsyncImagePainter.State.Error -> {
                        // The caption text doubles as the error message shown over the gray
                        // backdrop.
                        ErrorPlaceholder(contentDescriptionText)
                    }
                }

            }
        }

        /**
         * Fills the image area with a translucent light-gray wash and centers a red spinner on top
         * of it.
         */
        @Composable
        private fun LoadingPlaceholder() {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ElneViaLightGray.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center
            ) {
                // The padding comes after the background, so the 3dp ring sits 4dp inside the 36dp
                // dark disc.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(36.dp)
                        .background(ElneViaBlack.copy(alpha = 0.7f), CircleShape)
                        .padding(4.dp),
                    color = ElneViaRed,
                    strokeWidth = 3.dp
                )
            }
        }

        /**
         * Same flow as renderMovieImage, including the zero-size guard and exact-size request, but
         * clips to 8dp corners and passes the content lambda as a named argument.
         */
        @Composable
        fun renderSeriesImage(
            imageUrl: String?,
            contentDescriptionText: String,
            modifier: Modifier = Modifier,
            contentScale: ContentScale = ContentScale.Crop
        ) {
            // Capture the size of the box to request an optimally sized image
            var boxSize by remember { mutableStateOf(IntSize.Zero) }
            val context = LocalContext.current

            // Skip image loading until we know the container size
            // Only render the content when we have non-zero dimensions
            val imageRequest = if (boxSize == IntSize.Zero) {
                null // Don't create request yet
            } else {
                ImageRequest.Builder(context)
                    .data(imageUrl)
                    // Request the exact size of the container
                    .size(boxSize.width, boxSize.height)
                    .precision(Precision.EXACT) // Ensure we get exactly the size we requested
                    .crossfade(true)
                    .placeholder(R.drawable.placeholder_image)
                    .error(R.drawable.placeholder_image)
                    // Ensure caching is enabled
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .build()
            }

            SubcomposeAsyncImage(
                model = imageRequest,
                contentDescription = contentDescriptionText,
                modifier = modifier
                    .clip(RoundedCornerShape(8.dp))
                    .onSizeChanged { size ->
                        // Update the box size when the container size changes
                        // Only update if we have non-zero dimensions
                        if (size.width > 0 && size.height > 0 && size != boxSize) {
                            // As in renderMovieImage, this state write triggers the recomposition
                            // that creates the first request.
                            boxSize = size
                        }
                    },
                contentScale = contentScale,
                content = {
                    when (painter.state) {
                        is AsyncImagePainter.State.Success -> {
                            SubcomposeAsyncImageContent()
                        }
                        is AsyncImagePainter.State.Loading, is AsyncImagePainter.State.Empty -> {
                            LoadingPlaceholder()
                        }
                        is AsyncImagePainter.State.Error -> {
                            ErrorPlaceholder(contentDescriptionText)
                        }
                    }
                }
            )
        }


        /**
         * Covers the area with a half-transparent gray wash and centers the given text in bold
         * white.
         */
        @Composable
        private fun ErrorPlaceholder(text: String) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ElneViaGray.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                // Modifier order matters: the first 8dp padding keeps the dark rounded backdrop
                // away from the edges, and the second pads the text inside it; text longer than
                // three lines is cut with an ellipsis.
                Text(
                    text = text,
                    modifier = Modifier
                        .padding(8.dp)
                        .background(ElneViaBlack.copy(alpha = 0.7f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = ElneViaWhite,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }
    }
}
