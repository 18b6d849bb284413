/*
 * Loads one page of subcategory movies for a paging source. It posts the sort, page, size and
 * optional filter, saves the returned movies through the source's movie manager, and reads them
 * back in server order. Failures become LoadResult.Error instead of being thrown.
 */
package com.elnevia.movies.ui

import android.util.Log
import androidx.paging.PagingSource
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun loadSubCategoryMovies(source: SubCategoryMoviesScreen.SubCategoryMoviesPagingSource,
                                          params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, Movie> {
    // A null key means the initial load, which starts at page 1.
    val page = params.key ?: 1
    Log.d("PagingTest", "⏩ load() called, page=$page, filter=${source.filter?.type?.value}")

    // ✅ Reject an invalid SubCategory ID
    if (source.subCategoryId == -1) {
        return PagingSource.LoadResult.Error(Exception("Invalid SubCategory ID"))
    }

    return try {
        val parameters = ApiRequestParameters("get-movies-by-subcategory", source.context).apply {
            put("subcatID", source.subCategoryId)
            put("sortBy", source.sortBy)
            put("sortOrder", source.sortOrder)
            put("page", page)
            put("pageSize", params.loadSize)

            // ✅ Add filter parameters if a filter is selected
            if (source.filter != null && source.filter.selectedItems.isNotEmpty()) {
                put("filterType", source.filter.type.value)
                put("filterValues", source.filter.selectedItems.joinToString(",") { it.name })
            }
        }

        val response = ApiClient.apiService.getMoviesBySubCategory(
            parameters.build()
                .toRequestBody("application/json".toMediaTypeOrNull())
        )

        if (response.response == "OK" && response.movies != null) {
            // Entries that are not maps are dropped.
            val movies = (response.movies as List<*>)
                .mapNotNull { map ->
                    if (map is Map<*, *>) MovieDTO.fromJSON(map as LinkedTreeMap<*, *>) else null
                }

            // The saved movies are read back by ID, and mapping over orderedIds restores the
            // server order, skipping any ID the manager does not return.
            source.movieManager.saveMoviesList(movies, extractAll = false)
            // Read the stored movies back and keep the order returned by the server
            val orderedIds = movies.mapNotNull { it.movieID }
            val moviesById = source.movieManager.getMoviesByIds(orderedIds).associateBy { it.movieID }
            val orderedMovies = orderedIds.mapNotNull { moviesById[it] }

            // Paging continues until a page comes back empty: page 3 with results gives prevKey 2
            // and nextKey 4.
            PagingSource.LoadResult.Page(
                data = orderedMovies,
                prevKey = if (page > 1) page - 1 else null,
                nextKey = if (orderedMovies.isNotEmpty()) page + 1 else null
            )
        } else if (response.response == "OK") {
            // An OK response with no movies list ends paging at this page.
            PagingSource.LoadResult.Page(
                data = emptyList(),
                prevKey = if (page > 1) page - 1 else null,
                nextKey = null
            )
        } else {
            PagingSource.LoadResult.Error(Exception("Failed to fetch movies"))
        }
    } catch (e: Exception) {
        Log.e("SubCategoryPagingSource", "Error fetching movies for subcategory", e)
        PagingSource.LoadResult.Error(e)
    }
}
