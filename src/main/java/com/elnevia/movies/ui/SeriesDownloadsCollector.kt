/*
 * Turns each emitted map of download states into the per-series list shown on screen. Episode
 * entries whose status is in includeStatuses are grouped by series ID. Series missing from
 * seriesCache are fetched on the IO dispatcher and cached. Each group with a known series becomes
 * a DownloadedSeries with a summary, and the list is sorted by name. isLoading is cleared after
 * every emission.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Series
import com.elnevia.movies.managers.SeriesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class SeriesDownloadsCollector(
    private val downloadedSeries: MutableState<List<DownloadedSeries>>,
    private val includeStatuses: List<String>,
    private val seriesCache: SnapshotStateMap<Int, Series>,
    private val seriesManager: SeriesManager,
    private val isLoading: MutableState<Boolean>
) : FlowCollector<Map<String, DownloadState>> {
    override suspend fun emit(value: Map<String, DownloadState>) {
        // Only the map's values are used. For example, three episodes of series 5 and one movie
        // give a single group of three under key 5.
        val downloadedSeries0 = value.values.filter {
            it.contentType == "episode" && includeStatuses.contains(it.downloadStatus)
        }.groupBy { it.seriesID }

        // ID 0 is never fetched, so its group is dropped below unless the cache already holds 0.
        val missingSeriesIds =
            downloadedSeries0.keys.filter { it != 0 && seriesCache[it] == null }.distinct()
        if (missingSeriesIds.isNotEmpty()) {
            // IDs for which fromID returns null are not cached, so they are fetched again on the
            // next emission.
            val fetchedSeries = withContext(Dispatchers.IO) {
                missingSeriesIds.mapNotNull { seriesId ->
                    seriesManager.fromID(seriesId)?.let { series ->
                        seriesId to series
                    }
                }
            }
            fetchedSeries.forEach { (seriesId, series) ->
                seriesCache[seriesId] = series
            }
        }

        this.downloadedSeries.value = downloadedSeries0.mapNotNull { (seriesId, episodes) ->
            val series = seriesCache[seriesId] ?: return@mapNotNull null
            DownloadedSeries(
                series = series,
                downloadStates = episodes,
                summary = buildSeriesSummary(episodes)
            )
        }.sortedBy { it.series.seriesName }

        // This is set even when the list is empty, so loading ends on the first emission.
        isLoading.value = false
    }
}
