/*
 * Declares the backend's Retrofit endpoints; every call except checkUrl posts its RequestBody to
 * the same relative path, so the body alone tells the server which operation is meant. Suspend
 * methods returning Response expose the status and raw body. Suspend methods returning entity
 * types are parsed by the configured converter and throw on a non-2xx status. Methods returning
 * Call send nothing until the caller executes or enqueues them.
 */
package com.elnevia.movies.webservices

import com.elnevia.movies.entities.ApiFilterOptionsSuccessResponse
import com.elnevia.movies.entities.ContentServersResponse
import com.elnevia.movies.entities.MoviesResponse
import com.elnevia.movies.entities.MoviesResponseList
import com.elnevia.movies.entities.PlotSummariesResponse
import com.elnevia.movies.entities.ReviewsResponse
import com.elnevia.movies.entities.SearchResponse
import com.elnevia.movies.entities.SynopsisResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HEAD
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {
    /**
     * Returning Response with a raw body leaves the status check and parsing to the caller.
     */
    @POST("index.php")
    suspend fun initializeApp(@Body params: RequestBody): Response<ResponseBody>

    @POST("index.php")
    suspend fun registerDevice(@Body params: RequestBody): Response<ResponseBody>

    @POST("index.php")
    suspend fun getContentServers(@Body params: RequestBody): ContentServersResponse

    @POST("index.php")
    suspend fun searchMovies(@Body request: RequestBody): SearchResponse

    @POST("index.php")
    suspend fun searchSeries(@Body request: RequestBody): SearchResponse

    @POST("index.php")
    suspend fun getFilterOptionsForSubCategory(@Body requestBody: RequestBody): ApiFilterOptionsSuccessResponse

    @POST("index.php")
    suspend fun getMoviesBySubCategory(@Body request: RequestBody): SearchResponse

    @POST("index.php")
    suspend fun getSeriesBySubCategory(@Body request: RequestBody): SearchResponse

    /**
     * This Call is one-shot: executing it twice fails, so a retry needs clone().
     */
    @POST("index.php")
    fun getMovieDetails(@Body params: RequestBody): Call<MoviesResponse>

    /**
     * Unlike movie details, series details arrive as an unparsed body.
     */
    @POST("index.php")
    fun getSeriesDetails(@Body params: RequestBody): Call<ResponseBody>

    @POST("index.php")
    suspend fun getMoviesByItem(@Body params: RequestBody): MoviesResponseList

    @POST("index.php")
    suspend fun getMoviesByGenre(@Body params: RequestBody): MoviesResponseList

    @POST("index.php")
    suspend fun getSeriesSubCategoriesPaginated(@Body params: RequestBody): Response<ResponseBody>

    @POST("index.php")
    suspend fun getSeriesEpisodes(@Body params: RequestBody): Response<ResponseBody>

    @POST("index.php")
    suspend fun getSubCategoriesPaginated(@Body params: RequestBody): Response<ResponseBody>

    @POST("index.php")
    fun getImdbPlotSummaries(@Body params: RequestBody): Call<PlotSummariesResponse>

    @POST("index.php")
    fun getImdbReviews(@Body params: RequestBody): Call<ReviewsResponse>

    @POST("index.php")
    fun getSeriesImdbPlotSummaries(@Body params: RequestBody): Call<PlotSummariesResponse>
    // Synopsis
    @POST("index.php")
    fun getImdbSynopsis(@Body params: RequestBody): Call<SynopsisResponse>
    @POST("index.php")
    fun getSeriesImdbSynopsis(@Body params: RequestBody): Call<SynopsisResponse>

    @POST("index.php")
    fun getSeriesImdbReviews(@Body params: RequestBody): Call<ReviewsResponse>

    @POST("index.php")
    fun getEpisodeFileData(@Body params: RequestBody): Call<ResponseBody>

    @POST("index.php")
    fun recordDownload(@Body params: RequestBody): Call<ResponseBody>

    @POST("index.php")
    suspend fun updateLastVisited(@Body params: RequestBody): Response<ResponseBody>

    @HEAD
    @Headers("Is-Direct-Url: true")
    fun checkUrl(@Url fileUrl: String): Call<Void>
}
