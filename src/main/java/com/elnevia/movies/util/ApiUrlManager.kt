package com.elnevia.movies.util

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Manages the dynamically fetched API URLs, including persistence to SharedPreferences
 * and providing an in-session cached list for fast, synchronous access.
 *
 * This version includes auto-promotion of successful URLs and lazy loading of the cache.
 */
object ApiUrlManager {

    private const val PREF_KEY_API_URLS = "api_urls_list"
    private val gson = Gson()

    /**
     * Only the application context is stored, so no Activity is held for the process lifetime.
     */
    private var context: Context? = null
    /**
     * Null means not loaded yet. Every read-and-load happens under lock so the list is loaded
     * once.
     */
    @Volatile internal var cachedApiUrls: List<String>? = null
    private val lock = Any() // For thread safety

    /**
     * Tracks the last URL that successfully resolved in a network call.
     * Marked as @Volatile to ensure visibility across different threads.
     */
    @Volatile
    private var lastWorkingUrl: String? = null

    fun initialize(appContext: Context) {
        context = appContext.applicationContext
    }

    /**
     * Allows an external component to signal that a specific URL has worked.
     * This URL will be promoted to the top of the list for the rest of the session.
     *
     * @param baseUrl The URL that was successfully used for a network call.
     */
    fun setLastWorkingUrl(baseUrl: String) {
        // Avoid unnecessary logging if the URL is already the primary one
        if (baseUrl != lastWorkingUrl) {
            Log.i("ApiUrlManager", "Promoting a new working URL for this session: $baseUrl")
            lastWorkingUrl = baseUrl
        }
    }

    /**
     * Loads the API URLs from SharedPreferences. If not present, it uses the default
     * list from constants. This is the primary loading logic, called lazily by getApiUrls().
     */
    private fun loadAndCacheUrls(): List<String> {
        if (context == null) {
            Log.e("ApiUrlManager", "ApiUrlManager not initialized and cache is empty. Falling back to hardcoded URLs.")
            return getDefaultUrls()
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
        val jsonString = prefs.getString(PREF_KEY_API_URLS, null)

        val urls = if (jsonString != null) {
            try {
                gson.fromJson<List<String>>(jsonString, object : TypeToken<List<String>>() {}.type).also {
                    if (it.isNotEmpty()) {
                        Log.i("ApiUrlManager", "Loaded and cached server-provided API URLs: $it")
                    } else {
                        Log.w("ApiUrlManager", "Stored URL list was empty. Caching and using default.")
                        // This non-local return skips the caching below, so the defaults are
                        // cached here instead.
                        return getDefaultUrls().also { defaultList -> cachedApiUrls = defaultList }
                    }
                }
            } catch (e: Exception) {
                Log.e("ApiUrlManager", "Failed to parse stored URLs. Caching and using default.", e)
                // Unparseable JSON falls back to the defaults, and those defaults are cached for
                // the session.
                getDefaultUrls()
            }
        } else {
            Log.i("ApiUrlManager", "No server-provided URLs found. Caching and using hardcoded default URLs.")
            getDefaultUrls()
        }

        cachedApiUrls = urls
        return urls
    }

    fun getApiUrls(): List<String> {
        // Lazy load the cache if it hasn't been populated yet.
        val urls = synchronized(lock) {
            cachedApiUrls ?: loadAndCacheUrls()
        }

        // Promote the last working URL to the front of the list.
        val workingUrl = lastWorkingUrl
        // A promoted URL that is not in the current list is ignored. With [A, B, C] and B last
        // working, the result is [B, A, C]. The cached list itself is never reordered.
        return if (workingUrl != null && urls.contains(workingUrl)) {
            Log.d("ApiUrlManager", "Returning reordered URL list, starting with: $workingUrl")
            listOf(workingUrl) + urls.filterNot { it == workingUrl }
        } else {
            Log.d("ApiUrlManager", "Returning URL list in default order.")
            urls // Default order
        }
    }

    /**
     * Saves a new list of API URLs to SharedPreferences AND updates the in-session cache.
     * Also resets the 'lastWorkingUrl' to favor the new default list.
     *
     * @param urls A List<String> of base URLs to save.
     */
    fun saveApiUrls(urls: List<String>) {
        if (context == null) {
            Log.e("ApiUrlManager", "Cannot save URLs, ApiUrlManager not initialized. Call initialize() first.")
            return
        }
        // Rejecting empty lists keeps the stored and cached lists from ever becoming empty through
        // this path.
        if (urls.isEmpty()) {
            Log.w("ApiUrlManager", "Attempted to save an empty list of URLs. Ignoring.")
            return
        }

        val jsonToSave = gson.toJson(urls)

        val prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
        // apply() writes asynchronously, but the in-memory cache below is updated at once, so
        // readers see the new list immediately.
        prefs.edit().putString(PREF_KEY_API_URLS, jsonToSave).apply()

        synchronized(lock) {
            cachedApiUrls = urls.toList() // Use a copy of the list
            // The old promoted URL may not be in the new list, so promotion restarts from the
            // saved order.
            lastWorkingUrl = null // A new list is provided, so reset promotion logic.
        }

        Log.i("ApiUrlManager", "Successfully saved and cached new API URLs: $urls")
    }

    /**
     * Gets the current primary base URL. This now respects the auto-promotion feature.
     *
     * @return The base URL.
     */
    fun getCurrentBaseUrl(): String {
        // getApiUrls() already handles the promotion logic. We just need to take the first item.
        return getApiUrls().firstOrNull() ?: getDefaultUrls().first()
    }

    private fun getDefaultUrls(): List<String> = ElneViaConstants.GeneralConstants.API_URLS.toList()

    /**
     * Performs a simple, non-blocking load of the URLs from storage into the cache.
     * This is useful for warming up the cache early in the app's lifecycle.
     */
    fun initialLoadAndCacheAsync(appContext: Context, scope: CoroutineScope) {
        // An earlier initialize() context is kept, not replaced.
        if (context == null) {
            context = appContext.applicationContext
        }
        // Launch a coroutine on the IO dispatcher to avoid blocking the main thread
        scope.launch(Dispatchers.IO) {
            // Takes the same lock as getApiUrls, so a concurrent caller waits for this load
            // instead of loading again.
            synchronized(lock) {
                // Only load if the cache is empty
                if (cachedApiUrls == null) {
                    loadAndCacheUrls()
                }
            }
        }
    }
}
