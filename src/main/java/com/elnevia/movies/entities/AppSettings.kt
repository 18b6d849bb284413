/*
 * Holds app-wide settings: version thresholds, update texts, download link, banner ad values, API
 * URLs and attribution. The companion's fromJSON builds them leniently from an untyped Gson map
 * and returns null instead of throwing.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap

data class AppSettings(
    val latestAppVersion: Int?,
    val criticalAppVersion: Int?,
    val appVersionUpdateMsg: String?,
    val appVersionMinUpdateMsg: String?,
    val appDownloadUrl: String?,
    val catgBannerAd: String?,
    val movieBannerAd: String?,
    val apiUrls: List<String>?,
    val poweredBy: String?,
) {
    companion object {
        /**
         * Builds settings from a Gson map. Version numbers arrive as strings;
         * a blank "PoweredBy" value is treated as absent.
         */
        @Suppress("UNCHECKED_CAST")
        fun fromJSON(node: Any?): AppSettings? {
            // Null, or anything that is not a string-keyed Gson map, yields null before any field
            // is read.
            val map = node as? LinkedTreeMap<String, Any?> ?: return null
            return try {
                // Each safe cast turns a wrong-typed value into null. A version of "12" becomes
                // 12, while "12.1" or a bare JSON number (which Gson reads as a Double) becomes
                // null.
                AppSettings(
                    latestAppVersion = (map["latestAppVersion"] as? String)?.toIntOrNull(),
                    criticalAppVersion = (map["criticalAppVersion"] as? String)?.toIntOrNull(),
                    appVersionUpdateMsg = map["appVersionUpdateMsg"] as? String,
                    appVersionMinUpdateMsg = map["appVersionMinUpdateMsg"] as? String,
                    appDownloadUrl = map["appDownloadUrl"] as? String,
                    catgBannerAd = map["catgBannerAd"] as? String,
                    movieBannerAd = map["movieBannerAd"] as? String,
                    apiUrls = map["apiUrls"] as? List<String>,
                    poweredBy = (map["PoweredBy"] as? String)?.takeIf { it.isNotBlank() }
                )
            } catch (e: Exception) {
                // Any failure while building falls back to null, as with a non-map input.
                null
            }
        }
    }
}
