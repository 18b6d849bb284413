/*
 * Loads one page of series search results for a PagingSource. A page cached in seriesCache under
 * the same page number, search parameters and sort is returned directly. Otherwise a JSON search
 * request goes through ApiClient, the returned DTOs are saved with seriesManager, and they are
 * read back as Series entities in API order. Those entities are cached and returned as a Page, and
 * any failure becomes an Error result.
 */
package com.elnevia.movies.ui

import android.util.Log
import androidx.paging.PagingSource
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.entities.Series
import com.elnevia.movies.entities.SeriesDTO
import com.elnevia.movies.managers.SeriesManager
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend  fun SearchResultsScreenSeries.loadSearchSeries(params: PagingSource.LoadParams<Int>, searchParams: Map<String, String>, seriesManager: SeriesManager, sortBy: String, sortOrder: String): PagingSource.LoadResult<Int, Series> {
    // A null key means the first load, so paging starts at page 1.
    val page = params.key ?: 1

    // Check cache first
    val cachedData = seriesCache.get(page, searchParams, sortBy, sortOrder)
    if (cachedData != null) {
        // Page 3 gives prevKey 2 and nextKey 4, while page 1 has no previous key; an empty list
        // gives a null nextKey, which ends paging.
        return PagingSource.LoadResult.Page(
            data = cachedData,
            prevKey = if (page > 1) page - 1 else null,
            nextKey = if (cachedData.isNotEmpty()) page + 1 else null
        )
    }

    return try {
        val apiParams = ApiRequestParameters("search-series", this)
        // Caller search parameters go in first, so a later put of sortBy, sortOrder, page or
        // pageSize sets those keys last.
        searchParams.forEach { (key, value) ->
            apiParams.put(key, value)
        }
        // Add sorting and paging parameters
        apiParams.put("sortBy", sortBy)
            .put("sortOrder", sortOrder)
            .put("page", page.toString())
            .put("pageSize", params.loadSize.toString())

        val body = apiParams.build().toRequestBody(
            "application/json".toMediaTypeOrNull()
        )

        val response = ApiClient.apiService.searchSeries(body)
        // A response that is not "OK", or has no series list, falls through to the Error branch.
        if (response.response == "OK" && response.series != null) {
            // Elements that are not maps are dropped; map elements are cast to Gson's
            // LinkedTreeMap before conversion.
            val seriesDTOs = (response.series as List<*>).map {
                if (it is Map<*, *>) {
                    SeriesDTO.fromJSON(it as LinkedTreeMap<*, *>)
                } else {
                    null
                }
            }.filterNotNull()

            Log.d("ElneVia.SearchResultsScreenSeries.load", "Fetched ${seriesDTOs.size} series for page $page (sort=$sortBy/$sortOrder)")

            // Save all series to database
            seriesManager.saveSeriesList(seriesDTOs, false)

            // Fetch the saved entities in the order returned by the API
            val seriesIds = seriesDTOs.mapNotNull { dto -> dto.seriesID }
            // The database lookup may return rows in any order, so results are indexed by seriesID
            // and rebuilt in API order; IDs with no stored row are dropped.
            val seriesById = seriesManager.getSeriesByIds(seriesIds).associateBy { it.seriesID }
            val fetchedSeries = seriesIds.mapNotNull { seriesId -> seriesById[seriesId] }

            // Store in cache
            seriesCache.put(page, searchParams, sortBy, sortOrder, fetchedSeries)

            PagingSource.LoadResult.Page(
                data = fetchedSeries,
                prevKey = if (page > 1) page - 1 else null,
                nextKey = if (fetchedSeries.isNotEmpty()) page + 1 else null
            )
        } else {
            PagingSource.LoadResult.Error(Exception("Failed to fetch series"))
        }
    } catch (e: Exception) {
        // Every exception from the request, parsing or the database becomes an Error result, which
        // the paging UI can retry.
        Log.e("ElneVia.SearchResultsScreenSeries.load", "Error fetching series", e)
        PagingSource.LoadResult.Error(e)
    }
}
