package com.elnevia.movies.util

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.entities.AppSettings
import com.elnevia.movies.entities.CategoriesAndGenresList
import com.elnevia.movies.entities.ContentServer
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.managers.CategoriesAndGenresManager
import com.elnevia.movies.managers.ContentServerManager
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.managers.SeriesManager
import com.elnevia.movies.managers.SubCategoryManager
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Helper class to encapsulate the "initialize-app" process.
 * This can be called from anywhere that needs to trigger this setup.
 */
class AppInitializer(
    private val coroutineScope: CoroutineScope // CoroutineScope is needed for launching suspend functions
) {
    private fun TAG(tag: String): String = "ElneVia.AppInitializer.$tag"

    /**
     * Checks if enough time has passed since the last full data fetch to warrant a new one.
     * Uses a 24-hour threshold.
     * @param context Android Context for SharedPreferences.
     * @return True if a fresh fetch should be performed, false to use existing cached data.
     */
    fun shouldFetchFreshData(context: Context): Boolean {
        val appSettings = PreferenceManager.getDefaultSharedPreferences(context)
        val lastFetchTimestamp = appSettings.getLong("pref_last_full_data_fetch_timestamp", 0L)

        // A missing key reads back as 0, so 0 doubles as "never fetched" and always forces a
        // fetch.
        if (lastFetchTimestamp == 0L) {
            Log.i(TAG("shouldFetchFreshData"), "No cached data timestamp found. Fresh fetch required.")
            return true
        }

        val currentTime = System.currentTimeMillis()
        val oneDayMillis = ElneViaConstants.Prefs.DATA_FETCH_VALIDITY_HOURS * 60 * 60 * 1000L
        // Integer division truncates, so 23.9 hours logs as 23; this value only feeds the log
        // line.
        val timeDifferenceHours = (currentTime - lastFetchTimestamp) / (60 * 60 * 1000L)
        
        // The comparison is inclusive: 25 hours ago gives 90,000,000 ms, which is at least
        // 86,400,000, so it fetches. If the clock moved back, the difference is negative and no
        // fetch happens.
        val timePassedEnough = (currentTime - lastFetchTimestamp) >= oneDayMillis
        Log.i(TAG("shouldFetchFreshData"), "Last fetch: $timeDifferenceHours hours ago. Should fetch: $timePassedEnough")
        
        return timePassedEnough
    }

    /**
     * Saves the current timestamp as the last successful full data fetch time.
     * @param context Android Context for SharedPreferences.
     */
    fun saveDataFetchTimestamp(context: Context) {
        val appSettings = PreferenceManager.getDefaultSharedPreferences(context)
        val currentTime = System.currentTimeMillis()
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        appSettings.edit().putLong("pref_last_full_data_fetch_timestamp", currentTime).apply()
        Log.i(TAG("saveDataFetchTimestamp"), "Saved data fetch timestamp: $currentTime")
    }

    /**
     * Clears the cached data timestamp to force a fresh fetch on next app start.
     * @param context Android Context for SharedPreferences.
     */
    fun clearDataFetchTimestamp(context: Context) {
        val appSettings = PreferenceManager.getDefaultSharedPreferences(context)
        // Once the key is removed, shouldFetchFreshData reads the 0 default and returns true.
        appSettings.edit().remove("pref_last_full_data_fetch_timestamp").apply()
        Log.i(TAG("clearDataFetchTimestamp"), "Cleared data fetch timestamp")
    }

    fun initializeApp(
        context: Context,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
            // The callbacks run on an IO thread, not on Main, so callers must switch threads
            // before touching UI.
            coroutineScope.launch { // Use the provided coroutineScope
                try {
                    withContext(Dispatchers.IO) { // Perform network and DB operations on background thread
                        val requestParams = ApiRequestParameters(
                            "initialize-app",
                            context
                        )
                        val requestBody =
                            requestParams.build().toRequestBody("application/json".toMediaTypeOrNull())
                        val response = ApiClient.apiService.initializeApp(requestBody)

                        // A non-2xx status, an empty body or a non-OK response only calls onError.
                        // Only thrown exceptions reach the catch block and show a Toast.
                        if (response.isSuccessful) {
                            val responseBody = response.body()?.string()

                            if (responseBody != null) {
                                val rootNode =
                                    Gson().fromJson(responseBody, LinkedTreeMap::class.java) as? LinkedTreeMap<*, *>
                                // Parse and save initial data
                                if (rootNode != null && rootNode["response"] == "OK") {
                                    // parseAndSaveInitialData re-throws its exceptions, so the
                                    // timestamp and onSuccess only follow a completed parse and
                                    // save.
                                    parseAndSaveInitialData(context, rootNode)
                                    // Save the timestamp to indicate successful fetch
                                    saveDataFetchTimestamp(context)
                                    onSuccess()
                                } else {
                                    onError(Exception("Failed to initialize app"))
                                }
                            } else {
                                onError(Exception("Empty response body"))
                            }
                        } else {
                            onError(Exception("HTTP error: ${response.code()}"))
                        }
                    }
                } catch (e: Throwable) {
                    // If onSuccess itself throws, the exception lands here and onError is also
                    // called.
                    onError(e)
                    withContext(Dispatchers.Main) { // Ensure Toast is on Main thread
                        Toast.makeText(
                            context,
                            "Error updating content servers: ${e.message}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    Log.e(TAG("initializeApp"), "Error: ${e.message}")
                }
            }

    }


    fun updateContentServers(
        context: Context,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        coroutineScope.launch { // Use the provided coroutineScope
            try {
                withContext(Dispatchers.IO) { // Perform network and DB operations on background thread
                    val requestParams = ApiRequestParameters(
                        "get-content-servers",
                        context
                    )
                    val requestBody =
                        requestParams.build().toRequestBody("application/json".toMediaTypeOrNull())
                    val response = ApiClient.apiService.getContentServers(requestBody)

                    // Non-OK calls onError directly. A missing or empty list throws below and
                    // reaches onError through the catch block.
                    if (response.response == "OK") {
                        // takeIf turns an empty list into null, so an empty list never overwrites
                        // the stored servers.
                        val contentServersList = response.contentServers?.takeIf { it.isNotEmpty() }
                            ?.map { serverJson ->
                                ContentServer.fromJSON(serverJson)
                            }
                        // Save the ContentServer list using ContentServerManager
                        contentServersList?.let {
                            Log.i(TAG("updateContentServers"), "updateContentServers $response")
                            ContentServerManager(context).saveContentServersList(it)
                            onSuccess()
                        } ?: run {
                            throw Exception("No content servers specified in response")
                        }
                    } else {
                        onError(Exception("Failed to update content servers"))
                    }
                }
            } catch (e: Throwable) {
                // This path only reports through onError. It shows no Toast, unlike initializeApp.
                onError(e) // Report any other unexpected exceptions

            }
        }
    }

    /**
     * Fetches and saves a list of movie subcategories from a specified range (offset to offset+limit).
     * This is used for paginated loading.
     * @param context Android context for database and service calls.
     * @param categoryIds The category IDs to fetch subcategories and movies for.
     * @param offset The starting index for fetching subcategories.
     * @param limit The maximum number of subcategories to fetch in this batch.
     * @return The number of subcategories fetched in this batch; errors are re-thrown.
     */
    suspend fun fetchPaginatedMoviesSubCategories(
        context: Context,
        categoryIds: List<Int>,
        offset: Int,
        limit: Int
    ): Int {
        return withContext(Dispatchers.IO) {
            try {
                val requestParams = ApiRequestParameters("get-sub-categories-movies", context)
                // catID is sent as the whole list of category IDs in a single request.
                requestParams.put("catID", categoryIds).put("offset", offset).put("limit", limit)
                val jsonPayload = requestParams.build()
                val requestBody = jsonPayload.toRequestBody("application/json".toMediaTypeOrNull())

                val apiService = ApiClient.apiService
                val call: Response<ResponseBody> = apiService.getSubCategoriesPaginated(requestBody)

                if (call.isSuccessful) {
                    val responseStr = call.body()?.string()
                    // isNullOrEmpty also rejects a zero-length body, before Gson would get to
                    // parse it.
                    if (responseStr.isNullOrEmpty()) throw Exception("Empty response body from server")

                    // The as? cast yields null on a non-object root, which becomes the parse
                    // error.
                    val rootNode = Gson().fromJson(responseStr, LinkedTreeMap::class.java) as? LinkedTreeMap<*, *>
                        ?: throw Exception("Failed to parse JSON response")

                    if (rootNode["response"] == "OK") {
                        val subCategories = JsonParserUtil.parseSubCategoriesFromNode(rootNode)
                        val movies = JsonParserUtil.parseMoviesFromNode(rootNode)

                        // Save or update the fetched data
                        SubCategoryManager(context).addOrUpdateSubCategories(subCategories)
                        MovieManager(context).saveMoviesList(movies, false)

                        Log.i(TAG("fetchPaginated"), "Fetched and saved ${subCategories.size} subcategories, ${movies.size} movies")
                        // This returns the subcategory count, not the movie count, and can be 0
                        // when the server sends none.
                        subCategories.size // Return the count of subcategories fetched
                    } else {
                        // A missing or non-string error field falls back to the generic message.
                        val errorMsg = rootNode["error"] as? String ?: "Unknown server error"
                        throw Exception(errorMsg)
                    }
                } else {
                    throw Exception("API call failed with code: ${call.code()} - ${call.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                Log.e(TAG("fetchPaginated"), "Error fetching paginated data", e)
                throw e // Re-throw the exception to be handled by the caller
            }
        }
    }


    /**
     * Fetches and saves a list of series subcategories from a specified range.
     * @param context The application context for database access and API calls.
     * @param offset The starting index for the batch of subcategories to fetch.
     * @param limit The maximum number of subcategories to fetch in this batch.
     * @return The number of subcategories fetched in this batch; errors are re-thrown.
     */
    suspend fun fetchPaginatedSeriesSubCategories(
        context: Context,
        offset: Int,
        limit: Int
    ): Int {
        return withContext(Dispatchers.IO) {
            try {
                val requestParams = ApiRequestParameters(
                    "get-sub-categories-series",
                    context
                )
                requestParams.put("offset", offset).put("limit", limit)
                val jsonPayload = requestParams.build()
                val requestBody = jsonPayload.toRequestBody("application/json".toMediaTypeOrNull())

                val apiService = ApiClient.apiService
                val call: Response<ResponseBody> = apiService.getSeriesSubCategoriesPaginated(requestBody)

                if (call.isSuccessful) {
                    val responseStr = call.body()?.string()
                    // An empty string counts as an empty body, the same as in the movies variant.
                    if (responseStr.isNullOrEmpty()) throw Exception("Empty response body from server")

                    val rootNode = Gson().fromJson(responseStr, LinkedTreeMap::class.java) as? LinkedTreeMap<*, *>
                        ?: throw Exception("Failed to parse JSON response")

                    if (rootNode["response"] == "OK") {
                        val subCategories = JsonParserUtil.parseSubCategoriesFromNode(rootNode)
                        val seriesList = JsonParserUtil.parseSeriesFromNode(rootNode)

                        // Save or update the fetched data
                        SubCategoryManager(context).addOrUpdateSubCategories(subCategories)
                        // Subcategories are saved first, so a failure here leaves them stored.
                        SeriesManager(context).saveSeriesList(seriesList, false)


                        Log.i(TAG("fetchPaginatedSeries"), "Fetched and saved ${subCategories.size} series subcategories, ${seriesList.size} series.")
                        // As in the movies variant, only subcategories are counted.
                        subCategories.size // Return the count of subcategories fetched
                    } else {
                        val errorMsg = rootNode["error"] as? String ?: "Unknown server error"
                        throw Exception(errorMsg)
                    }
                } else {
                    throw Exception("API call failed with code: ${call.code()} - ${call.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                Log.e(TAG("fetchPaginatedSeries"), "Error fetching paginated series data", e)
                throw e // Re-throw the exception to be handled by the caller
            }
        }
    }

    private suspend fun parseAndSaveInitialData(context: Context, rootNode: LinkedTreeMap<*, *>) {
        try {
            // This method processes the structured JSON response and saves data to Realm.
            withContext(Dispatchers.IO) { // Perform Realm operations on a background thread
                val categoriesAndGenres = CategoriesAndGenresList.fromJSON(rootNode)
                val movies = JsonParserUtil.parseMoviesFromNode(rootNode)
                val series = JsonParserUtil.parseSeriesFromNode(rootNode)
                // The list is null when the key is absent or not a list, and then the stored
                // servers are left untouched. Entries that are not objects are dropped.
                val contentServers = (rootNode["contentServers"] as? List<*>)?.mapNotNull { serverJson ->
                    (serverJson as? LinkedTreeMap<*, *>)?.let { ContentServer.fromJSON(it) }
                }
                val subCategories = JsonParserUtil.parseSubCategoriesFromNode(rootNode)
                val appSettings = AppSettings.fromJSON(rootNode["appSettings"])


                // Save each parsed component
                CategoriesAndGenresManager(context).saveCategoriesAndGenresList(categoriesAndGenres)
                // movies may be null and is then skipped, while series is always saved.
                movies?.let { MovieManager(context).saveMoviesList(it, false) }
                SeriesManager(context).saveSeriesList(series, false)
                contentServers?.let { ContentServerManager(context).saveContentServersList(it) }
                SubCategoryManager(context).saveSubCategoriesList(subCategories)

                // A null appSettings leaves all stored preference values and API URLs as they
                // were.
                appSettings?.let {
                    // Capture and save API URLs if provided
                    it.apiUrls?.takeIf { it.isNotEmpty() }?.let { urls ->
                       ApiUrlManager.saveApiUrls(urls)
                    }

                    saveAppSettings(context, it)

                }

                Log.i(TAG("parseAndSaveInitialData"), "Initialization complete")

            }

        } catch (e: Exception) {
            Log.e(TAG("parseAndSaveInitialData"), "Error: ${e.message}", e)
            // Use Toast for user feedback on main thread
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Error parsing initial data: ${e.message}", Toast.LENGTH_LONG).show()
            }
            throw e
        }
    }

    private fun resetAllMovieSubCategoryIDs(context: Context) {
        // Clears the subcategory ID of every stored movie; writeBlocking blocks the calling thread.
        val realm = ElneViaUtility.defaultRealm()
        try {
            // The write runs inside a single transaction that sets every movie's subCategoryID to
            // 0.
            realm.writeBlocking {
                query(Movie::class).find().forEach { movie ->
                    movie.subCategoryID = 0
                }
            }
        } finally {
            // The finally block closes the realm even when the write throws.
            realm.close()
        }

    }

    private fun saveAppSettings(context: Context, settings: AppSettings) {
        // Each field below is either written or removed, so a field missing from the response
        // clears any stale stored value.
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        settings.latestAppVersion?.let { editor.putInt("pref_latest_app_version", it) } ?: editor.remove("pref_latest_app_version")
        // criticalAppVersion is stored under the "min" key, and readers must use that key name.
        settings.criticalAppVersion?.let { editor.putInt("pref_min_app_version", it) } ?: editor.remove("pref_min_app_version")


        settings.appVersionUpdateMsg?.let { editor.putString("pref_app_version_update_msg", it) } ?: editor.remove("pref_app_version_update_msg")
        // appVersionMinUpdateMsg is stored under the "critical" key name.
        settings.appVersionMinUpdateMsg?.let { editor.putString("pref_app_version_critical_update_msg", it) } ?: editor.remove("pref_app_version_critical_update_msg")


        // Save the ad strings
        settings.catgBannerAd?.let { editor.putString("catg_banner_ad", it) } ?: editor.remove("catg_banner_ad")
        settings.movieBannerAd?.let { editor.putString("movie_banner_ad", it) } ?: editor.remove("movie_banner_ad")
        settings.poweredBy?.let { editor.putString("pref_powered_by_text", it) } ?: editor.remove("pref_powered_by_text")

        // A single apply() commits all puts and removes together.
        editor.apply()
        Log.i(TAG("saveAppSettings"), "Saved App Settings: $settings")

    }
}
