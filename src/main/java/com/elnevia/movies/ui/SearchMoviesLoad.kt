/*
 * Loads one page of movie search results for a paging source, first from the screen's movieCache
 * and otherwise from the search-movies API. Fetched DTOs are saved through the source's
 * movieManager and read back as Movie entities in server order. They are then cached under the
 * page and search settings and wrapped as a Paging LoadResult. Pages start at 1.
 */
package com.elnevia.movies.ui

import android.util.Log
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

internal class SearchMoviesLoad(
    private val params: LoadParams<Int>,
    private val movies: SearchResultsScreenMovies,
    private val source: SearchResultsScreenMovies.SearchMoviesPagingSource
) {

    /**
     * Load a page of search results, from the cache or else from the API
     */
    suspend fun load(): LoadResult<Int, Movie> {
        // A null key means the initial load, which is page 1.
        val page = params.key ?: 1
        val sortBy = source.sortBy
        val sortOrder = source.sortOrder

        // The cache is looked up by page, search params, category and both sort settings together.
        val cachedMovies = movies.movieCache.get(page, source.searchParams, source.category, sortBy, sortOrder)
        if (cachedMovies != null) {
            val prevKey = if (page > 1) page - 1 else null
            // An empty page gives no next key, which tells the pager to stop. A cached empty list
            // therefore ends paging too.
            val nextKey = if (cachedMovies.isNotEmpty()) page + 1 else null

            return LoadResult.Page(
                data = cachedMovies,
                prevKey = prevKey,
                nextKey = nextKey
            )
        }

        return try {
            val parameters = ApiRequestParameters("search-movies", movies)

            for ((key, value) in source.searchParams) {
                parameters.put(key, value)
            }

            parameters.put("category", source.category)
                .put("sortBy", sortBy)
                .put("sortOrder", sortOrder)
                .put("page", page.toString())
                .put("pageSize", params.loadSize.toString())

            val body: RequestBody =
                parameters.build().toRequestBody("application/json".toMediaTypeOrNull())
            val movieSearchResponse =
                ApiClient.apiService.searchMovies(body)

            if (movieSearchResponse.response == "OK" && movieSearchResponse.movies != null) {
                val moviesList = mutableListOf<MovieDTO>()
                // The movie list arrives as untyped JSON. Items that are not maps, or that
                // fromJSON rejects, are skipped, so a page may hold fewer movies than pageSize.
                val movieDtos = movieSearchResponse.movies as List<*>

                for (item in movieDtos) {
                    val mapItem = item as? Map<*, *>
                    if (mapItem != null) {
                        val movieDto = MovieDTO.fromJSON(mapItem as LinkedTreeMap<*, *>)
                        if (movieDto != null) moviesList.add(movieDto)
                    }
                }

                Log.d("ElneVia.SearchResultsScreenMovies.load", "Fetched ${moviesList.size} movies for page $page (sort=$sortBy/$sortOrder)")

                source.movieManager.saveMoviesList(moviesList, extractAll = false)

                // DTOs without an ID drop out here. Mapping savedIds through movieMap restores the
                // server's order whatever order getMoviesByIds returns, and also drops IDs it did
                // not return.
                val savedIds = moviesList.mapNotNull { it.movieID }

                val fetchedMovies = source.movieManager.getMoviesByIds(savedIds)

                val movieMap = fetchedMovies.associateBy { it.movieID }

                val resultMovies = savedIds.mapNotNull { movieMap[it] }

                movies.movieCache.put(page, source.searchParams, source.category, sortBy, sortOrder, resultMovies)

                val prevKey = if (page > 1) page - 1 else null
                val nextKey = if (resultMovies.isNotEmpty()) page + 1 else null

                LoadResult.Page(
                    data = resultMovies,
                    prevKey = prevKey,
                    nextKey = nextKey
                )
            } else {
                // A non-OK response or a missing movie list becomes an error page, shown as an
                // error load state. Exceptions from the request or parsing are logged and returned
                // the same way.
                LoadResult.Error(Exception("Failed to fetch movies"))
            }
        } catch (e: Exception) {
            Log.e("ElneVia.SearchResultsScreenMovies.load", "Error fetching movies", e)
            LoadResult.Error(e)
        }
    }
}
