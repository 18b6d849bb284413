/*
 * Loads one page of series for a subcategory. It posts a JSON request with sort, paging and
 * optional filter fields, saves the returned series locally, then reads them back from the
 * database in the server's order. The paging source supplies context, subCategoryId, sortBy,
 * sortOrder, filter and seriesManager, and the page key is a 1-based page number. Every failure
 * path ends as a LoadResult.Error rather than a thrown exception, so Paging reports it through its
 * load states.
 */
package com.elnevia.movies.ui

import android.util.Log

import androidx.paging.PagingSource

import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.entities.Series
import com.elnevia.movies.entities.SeriesDTO
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
     * Load series with pagination and filtering
     */
    internal suspend fun SubCategorySeriesScreen.SubCategorySeriesPagingSource.loadPage(
        params: PagingSource.LoadParams<Int>
    ): PagingSource.LoadResult<Int, Series> {
                // A null key means the initial load, which starts at page 1.
                val page = params.key ?: 1
                val filterValue = filter?.type?.value
                Log.d("SeriesPagingTest", "⏩ load() called, page=$page, filter=$filterValue")
                // -1 marks an unset subcategory, so the load fails before any request is sent.
                if (subCategoryId == -1) {
                    return PagingSource.LoadResult.Error(Exception("Invalid SubCategory ID"))
                }
                return try {
                    // Build parameters using ApiRequestParameters utility
                    val parameters = ApiRequestParameters("get-series-by-subcategory", context)
                    parameters.put("subcatID", subCategoryId)
                        .put("sortBy", sortBy)
                        .put("sortOrder", sortOrder)
                        .put("page", page)
                        .put("pageSize", params.loadSize)
                    // ADD FILTER PARAMETERS
                    filter?.let { currentFilter ->
                        if (currentFilter.selectedItems.isNotEmpty()) {
                            // Filter fields are sent only when at least one item is selected, and
                            // the type value sent here may still be null.
                            parameters.put("filterType", currentFilter.type?.value)
                            // Convert selected items to comma-separated string
                            val filterValues =
                                currentFilter.selectedItems.joinToString(",") { it.name }
                            parameters.put("filterValues", filterValues)
                        }
                    }
                    // Convert to RequestBody using extension function
                    val requestBody = parameters.build().toRequestBody("application/json".toMediaTypeOrNull())
                    // Make API call
                    val response = ApiClient.apiService.getSeriesBySubCategory(requestBody)
                    // OK with a series list yields data, OK without a list is treated as the end
                    // of the data, and any other status is an error.
                    if (response.response == "OK" && response.series != null) {
                        // Convert raw JSON to SeriesDTO objects first
                        val seriesDTOs = (response.series as List<*>).mapNotNull { item ->
                            when (item) {
                                is Map<*, *> -> {
                                    @Suppress("UNCHECKED_CAST")
                                    SeriesDTO.fromJSON(item as LinkedTreeMap<String, Any>)
                                }
                                else -> null
                            }
                        }
                        // Save to local database
                        seriesManager.saveSeriesList(seriesDTOs, false)
                        // Get the series IDs from the response
                        val seriesIds = seriesDTOs.mapNotNull { it.seriesID }
                        // Fetch the actual Series entities from database, keyed by ID
                        val seriesEntities = seriesManager.getSeriesByIds(seriesIds).associateBy { it.seriesID }
                        // Preserve the order from the API response
                        val orderedSeries = seriesIds.mapNotNull { id ->
                            seriesEntities[id]
                        }
                        // Paging continues until a page comes back empty: page 3 with 20 items
                        // gives prevKey 2 and nextKey 4, while an empty page 3 gives nextKey null.
                        // Series not found in the database after saving are left out, so a page
                        // can be shorter than the response.
                        PagingSource.LoadResult.Page(
                            data = orderedSeries,
                            prevKey = if (page > 1) page - 1 else null,
                            nextKey = if (orderedSeries.isNotEmpty()) page + 1 else null
                        )
                    } else if (response.response == "OK") {
                        // No more data
                        PagingSource.LoadResult.Page(
                            data = emptyList(),
                            prevKey = if (page > 1) page - 1 else null,
                            nextKey = null // Indicates no more pages
                        )
                    } else {
                        PagingSource.LoadResult.Error(Exception("Failed to fetch series"))
                    }
                } catch (e: Exception) {
                    // Request, parsing and database failures all end here and are returned as the
                    // load's error result.
                    Log.e("SubCategorySeriesPagingSource", "Error fetching series for subcategory", e)
                    PagingSource.LoadResult.Error(e)
                }
            }
