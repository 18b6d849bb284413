/*
 * Holds the app's shared constants, grouped into nested objects for preference keys, intent extra
 * keys, general settings and API request action names. The outer class has a private constructor
 * and no properties or functions of its own, so values are reached through the nested objects, as
 * in ElneViaConstants.IntentConstants.MOVIE_ID. Most entries are compile-time const vals.
 * SERVER_CERTS and API_URLS are arrays, so they are plain vals created at runtime.
 */
package com.elnevia.movies.util

import com.elnevia.movies.R

class ElneViaConstants private constructor() {

    /**
     * Preference key strings sit alongside one numeric setting, DATA_FETCH_VALIDITY_HOURS. Its 24
     * hours equal 86,400,000 ms when set against a millisecond timestamp.
     */
    object Prefs {
        const val DATA_FETCH_VALIDITY_HOURS = 24
        const val LAST_FULL_DATA_FETCH_TIMESTAMP = "pref_last_full_data_fetch_timestamp"

        const val MOVIE_BANNER_AD = "movie_banner_ad"
        const val CATG_BANNER_AD = "catg_banner_ad"
        const val MIN_APP_VERSION = "pref_min_app_version"
        const val LATEST_APP_VERSION = "pref_latest_app_version"
        const val APP_DOWNLOAD_URL = "pref_app_download_url"
        const val APP_VERSION_UPDATE_MSG = "pref_app_version_update_msg"
        const val APP_VERSION_CRITICAL_UPDATE_MSG = "pref_app_version_critical_update_msg"
        const val POWERED_BY_TEXT = "pref_powered_by_text"
    }

    /**
     * Keys for Intent extras passed between screens; ContentActionHelper puts MOVIE_ID or
     * EPISODE_ID when it starts MoviePlayerScreen.
     */
    object IntentConstants { // Group related constants
        const val MOVIE_CATEGORY = "movie_category"
        const val PERSON_CATEGORY = "person_category"

        const val SUB_CATEGORY_ID = "subcategory.id"
        const val SUB_CATEGORY_NAME = "subcategory.name"
        const val CONTENT_CATEGORIES = "categories"

        const val SERIES_ID = "series.id"
        const val MOVIE_ID = "movie.id"
        const val EPISODE_ID = "episode.id"

        const val SEARCH_TEXT = "search_text"
        const val SEARCH_BY = "search_by"
        const val SEARCH_BY_PREFIX = "search_by_prefix"

        const val GENRE_NAME = "genre_name"
        const val PERSON_NAME = "person_name"

        const val RESUME_WATCHING = "resume.watching"
        const val DEFAULT_TAB = "default_tab"

        /**
         * These two values equal RequestActions.ADD_WATCH_RECORD and DELETE_WATCH_RECORD, so
         * editing one copy without the other makes them differ.
         */
        const val ADD_WATCH_RECORD = "add-watch-record"
        const val DELETE_WATCH_RECORD = "delete-watch-record"
    }

    object GeneralConstants { // Group related constants
        const val REALM_FILENAME = "elnevia.realm"
        /**
         * Raw resource IDs come from the generated R class, so this array can only be a val, not a
         * const.
         */
        val SERVER_CERTS = intArrayOf(
            R.raw.vdev,
            R.raw.vdev_ubuntu,
            R.raw.techdemo,
            R.raw.perqdigital
        )
        const val GCM_KEY = "gcm.key"
        const val FID_KEY = "fid.key"
        const val DATE_TIME_FORMAT = "d-m-yyyy H:i:s"

        /**
         * Android keeps a notification channel's settings under its ID, so changing
         * NOTIFICATION_CHANNEL_ID creates a separate channel rather than renaming the existing
         * one.
         */
        const val NOTIFICATION_CHANNEL_ID = "com.elnevia.movies"
        const val NOTIFICATION_CHANNEL_NAME = "Elnevia"

        val API_URLS = arrayOf(
            "https://api-one.example/app/",
            "https://api-two.example/app/",
            "https://api-three.example/app/"
        )
        /**
         * API_URL holds the same string as the first entry of API_URLS.
         */
        const val API_URL = "https://api-one.example/app/"
        const val CONTENT_TYPE_JSON = "application/json"
        /**
         * Timeouts are in milliseconds, so 10000 gives 10 seconds to connect.
         */
        const val HTTP_CONNECTION_TIMEOUT = 10000
        const val HTTP_READ_TIMEOUT = 600000 // 10 minutes
        const val DOWNLOAD_FOLDER_NAME = "elnevia"
    }

    /**
     * These action names are sent to the API as strings. Changing a value changes what the server
     * receives, not only the code.
     */
    object RequestActions { // Group related request actions for API calls
        const val INITIALIZE_APP = "initialize-app"
        const val SIGNUP = "signup"
        const val LOGIN = "login"

        const val CHANGE_PHONE_NUMBER = "change-phone-number"
        const val CHANGE_PROFILE_NAME = "change-profile-name"
        const val CHANGE_EMAIL_ADDRESS = "change-email-address"
        const val CHANGE_PASSWORD = "change-password"

        const val GET_SUB_CATEGORIES_MOVIES = "get-sub-categories-movies"
        const val GET_SUB_CATEGORIES_SERIES = "get-sub-categories-series"

        const val GET_MOVIES_BY_GENRE = "get-movies-by-genre"
        const val GET_MOVIES_BY_SUB_CATEGORY = "get-movies-by-subcategory"

        const val GET_SERIES_BY_SUB_CATEGORY = "get-series-by-subcategory"

        const val GET_MOVIES_BY_PERSON = "get-movies-by-person"

        const val GET_MOVIE_DETAILS = "get-movie-details"
        const val GET_MOVIE_IMDB_PLOT_SUMMARIES = "get-movie-imdbplotsummaries"
        const val GET_MOVIE_IMDB_SYNOPSIS = "get-movie-imdbsynopsis"
        const val GET_MOVIE_IMDBREVIEWS = "get-movie-imdbreviews"

        const val GET_EPISODE_FILE_DATA = "get-episode-file-data"

        const val GET_SERIES_DETAILS = "get-series-details"
        const val GET_SERIES_IMDB_PLOT_SUMMARIES = "get-series-imdbplotsummaries"
        const val GET_SERIES_IMDB_SYNOPSIS = "get-series-imdbsynopsis"
        const val GET_SERIES_IMDBREVIEWS = "get-series-imdbreviews"
        const val GET_SERIES_EPISODES = "get-series-episodes"

        const val SEARCH_MOVIES = "search-movies"
        const val SEARCH_SERIES = "search-series"

        const val SAVE_LIKE = "save-like"
        const val DELETE_LIKE = "delete-like"
        const val SAVE_WATCH_LATER_ENTRY = "save-watch-later-entry"
        const val DELETE_WATCH_LATER_ENTRY = "delete-watch-later-entry"
        const val ADD_WATCH_RECORD = "add-watch-record"
        const val DELETE_WATCH_RECORD = "delete-watch-record"
        const val UPDATE_LAST_VISITED = "update-last-visited"

        /**
         * ContentActionHelper passes this same string as a literal when it records a download, so
         * the two must stay equal.
         */
        const val RECORD_DOWNLOAD = "record-download"

        const val UPDATE_GCM_TOKEN = "update-gcm-token"
        const val REGISTER_DEVICE = "register-device"

        const val GET_FILTER_OPTIONS_FOR_SUB_CATEGORY = "get_filter_options_for_sub_category"
        const val GET_CONTENT_SERVERS = "get-content-servers"
    }
}
