/*
 * Loads one IMDb text section (reviews, plot summaries or a synopsis) for a numeric content id and
 * shows it with Compose. ImdbContentLoader keeps a ContentState that goes from Loading to Success,
 * Empty or Error while a coroutine runs the supplied fetchData. The three wrappers supply fetch
 * lambdas that call the movie or series method of ImdbDataManager and keep the payload only when
 * the response field equals "OK". Each wrapper then hands the payload to its renderer. A
 * shouldFetch flag, reset whenever the id changes, drives both the first load and the Retry
 * button.
 */
package com.elnevia.movies.ui.components

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elnevia.movies.managers.ImdbDataManager
import com.elnevia.movies.ui.ContentState
import com.elnevia.movies.ui.ContentType
import com.elnevia.movies.ui.theme.ElneViaLightGray
import com.elnevia.movies.ui.theme.ElneViaRed
import kotlin.coroutines.cancellation.CancellationException
/**
 * Generic IMDB content section with consistent UI handling
 */
@Composable
fun <T> ImdbContentLoader(
    contentId: Int,
    contentType: ContentType,
    fetchData: suspend (Int) -> T?,
    isEmpty: (T) -> Boolean,
    renderContent: @Composable (T) -> Unit
) {
    // This state is not keyed on contentId, so after an id change the old state stays on screen
    // until the relaunched effect sets Loading.
    var contentState by remember { mutableStateOf<ContentState<T>>(ContentState.Loading) }
    // Because this is keyed on contentId, a new id yields a fresh true flag, so the effect fetches
    // again for that id.
    var shouldFetch by remember(contentId) { mutableStateOf(true) }

    // Retriggerable LaunchedEffect
    LaunchedEffect(contentId, shouldFetch) {
        // The effect also restarts when the flag turns false at the end of a load, and this check
        // makes that restart do nothing.
        if (shouldFetch) {
            // Setting Loading again matters on a retry, so the error text is replaced by the
            // spinner.
            contentState = ContentState.Loading

            try {
                val data = fetchData(contentId)
                // A null result and an empty result both end in Empty. For example, a reviews
                // response of "OK" with an empty list shows the empty message, not an error.
                contentState = if (data != null && !isEmpty(data)) {
                    ContentState.Success(data)
                } else {
                    ContentState.Empty
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the composition or changing the id is
                // not reported as an error. In that case neither the state nor shouldFetch is
                // touched.
                throw e
            } catch (e: Exception) {
                Log.e("ImdbContentLoader", "Error loading ${contentType.name}: ${e.message}")
                // Any other exception, including one thrown inside fetchData by the data manager,
                // moves the section to Error, which shows Retry.
                contentState = ContentState.Error
            }

            // This line is reached only after Success, Empty or Error has been set. A cancelled
            // fetch leaves the flag true, so the next launch with these keys fetches again.
            shouldFetch = false
        }
    }

    // The 300dp minimum keeps the section height steady while it moves between the spinner, the
    // messages and the content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 300.dp)
    ) {
        when (val state = contentState) {
            is ContentState.Loading -> {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = ElneViaRed)
                }
            }

            is ContentState.Success -> {
                // The smart cast from the captured state value gives data its type T.
                renderContent(state.data)
            }

            is ContentState.Empty -> {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = contentType.emptyMessage,
                        modifier = Modifier.padding(16.dp),
                        color = ElneViaLightGray,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                }
            }

            is ContentState.Error -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = contentType.errorMessage,
                        modifier = Modifier.padding(16.dp),
                        color = ElneViaLightGray,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(8.dp))
                    // The flag is false in the Error state, so setting it to true changes an
                    // effect key and relaunches the fetch.
                    TextButton(
                        onClick = { shouldFetch = true },
                        content = { Text(text = "Retry") }
                    )
                }
            }
        }
    }
}

/**
 * Reviews content using the reusable loader
 */
@Composable
fun ReviewsContent(
    contentId: Int,
    imdbDataManager: ImdbDataManager,
    isSeriesContent: Boolean = false
) {
    ImdbContentLoader(
        contentId = contentId,
        contentType = ContentType.REVIEWS,
        fetchData = { id ->
            val response = if (isSeriesContent) {
                // Whichever call runs, the list is kept only when the response field is "OK". Any
                // other value, or a null response, becomes null and so shows Empty.
                imdbDataManager.getSeriesImdbReviews(id)
            } else {
                imdbDataManager.getImdbReviews(id)
            }
            if (response?.response == "OK") response.review else null
        },
        isEmpty = { reviews -> reviews.isEmpty() },
        renderContent = { reviews ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                // The non-empty review list is passed on unchanged.
                ComposableSingletonsImdbContentComponentsKt.lambda_2(reviews)
            }
        }
    )
}

/**
 * Plot summary content using the reusable loader
 */
@Composable
fun PlotSummaryContent(
    contentId: Int,
    imdbDataManager: ImdbDataManager,
    isSeriesContent: Boolean = false
) {
    ImdbContentLoader(
        contentId = contentId,
        contentType = ContentType.PLOT_SUMMARY,
        fetchData = { id ->
            val response = if (isSeriesContent) {
                // Summaries follow the same rule: only an "OK" response gives a list, and anything
                // else maps to Empty.
                imdbDataManager.getSeriesImdbPlotSummaries(id)
            } else {
                imdbDataManager.getImdbPlotSummaries(id)
            }
            if (response?.response == "OK") response.summaries else null
        },
        isEmpty = { summaries -> summaries.isEmpty() },
        renderContent = { summaries ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                // Only a non-empty summaries list reaches this call.
                ComposableSingletonsImdbContentComponentsKt.lambda_3(summaries)
            }
        }
    )
}

/**
 * Synopsis content using the reusable loader
 */
@Composable
fun SynopsisContent(
    contentId: Int,
    imdbDataManager: ImdbDataManager,
    isSeriesContent: Boolean = false
) {
    ImdbContentLoader(
        contentId = contentId,
        contentType = ContentType.SYNOPSIS,
        fetchData = { id ->
            val response = if (isSeriesContent) {
                imdbDataManager.getSeriesImdbSynopsis(id)
            } else {
                // A blank or missing synopsis on an "OK" response is already mapped to null here,
                // so the isBlank check below only covers the string type.
                imdbDataManager.getImdbSynopsis(id)
            }
            if (response?.response == "OK" && !response.synopsis.isNullOrBlank())
                response.synopsis
            else null
        },
        isEmpty = { synopsis -> synopsis.isBlank() },
        renderContent = { synopsis ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                // The synopsis string handed over here is never blank.
                ComposableSingletonsImdbContentComponentsKt.lambda_4(synopsis)
            }
        }
    )
}
