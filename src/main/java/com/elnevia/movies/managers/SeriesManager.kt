package com.elnevia.movies.managers

import android.content.Context
import com.elnevia.movies.entities.Series
import com.elnevia.movies.entities.SeriesDTO
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.query.Sort

class SeriesManager(private val ctx: Context? = null) {

    // Using ElneViaUtility for Realm management

    /**
     * Save a list of SeriesDTO objects to the database, merging with existing data if present
     *
     * @param list List of SeriesDTO objects to save
     * @param extractAll Whether to extract all fields from the DTO
     */
    fun saveSeriesList(list: List<SeriesDTO>, extractAll: Boolean = true) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // The whole batch is written in one transaction. An existing row is copied out
            // unmanaged, merged with the DTO, then written back with UpdatePolicy.ALL, replacing
            // the stored row.
            realm.writeBlocking {
                // Extract a list of series IDs to query in one go
                val seriesIDs = list.mapNotNull { it.seriesID }

                // When no DTO carries a seriesID, the transaction ends without writing. DTOs with
                // a null seriesID are also skipped in the loop below.
                if (seriesIDs.isEmpty()) return@writeBlocking

                // Get existing series in a single query
                val existingSeriesMap = query(Series::class, "seriesID IN $0", seriesIDs).find()
                    .associateBy { it.seriesID }

                // Process each DTO
                list.forEach { dto ->
                    dto.seriesID?.let { seriesId ->
                        // Create a new object or get an existing one
                        val series = existingSeriesMap[seriesId]?.let { realm.copyFromRealm(it) } ?: Series()

                        // Merge the DTO with the local object
                        series.mergeWith(dto, extractAll)

                        // Save the merged object
                        copyToRealm(series, UpdatePolicy.ALL)
                    }
                }
            }
        } finally {
            // Close the realm in the current thread
            realm.close()
        }
    }

    /**
     * Get series by their IDs
     *
     * @param ids List of series IDs to retrieve
     * @return List of Series objects
     */
    fun getSeriesByIds(ids: List<Int>): List<Series> {
        // Returns before opening a realm, so an empty request costs nothing.
        if (ids.isEmpty()) return emptyList()

        val realm = ElneViaUtility.defaultRealm()
        try {
            // Remove duplicates to avoid unnecessary query parameters
            val uniqueIds = ids.toSet().toList()

            val results = realm.query(Series::class, "seriesID IN $0", uniqueIds).find()
            return if (results.isEmpty()) {
                emptyList()
            } else {
                // Results are copied out because the realm is closed in finally. Managed objects
                // would be unusable after that.
                realm.copyFromRealm(results)
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Get a series by its ID
     *
     * @param id Series ID to look up
     * @return Series object or null if not found
     */
    fun fromID(id: Int): Series? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val seriesResults = realm.query(Series::class, "seriesID == $0", id)

            // If several rows share the ID, the first result is returned.
            if (seriesResults.count().find() > 0) {
                return realm.copyFromRealm(seriesResults.find().first())
            }

            return null
        } finally {
            realm.close()
        }
    }

    /**
     * Get similar series based on genre
     *
     * @param series Series object to find similar ones for
     * @return List of similar Series objects
     */
    fun getSimilarSeries(series: Series): List<Series>? {
        val subCategoryID = series.subCategoryID

        val realm = ElneViaUtility.defaultRealm()
        try {
            // Candidates share the subcategory and exclude the series itself.
            val seriesResults = realm.query(Series::class, "subCategoryID == $0 and seriesID != $1", subCategoryID, series.seriesID)
                .sort("seriesDate", Sort.DESCENDING).sort("seriesName")

            val seriesList = if (seriesResults.count().find() > 0) {
                realm.copyFromRealm(seriesResults.find())
            } else null

            // Returns null when the subcategory has no other series. Returns an empty list when
            // others exist but none share a genre.
            if (seriesList == null) return null

            // Filter on genres (client-side)
            val similarGenreList = ArrayList<Series>()
            val seriesGenres = series.seriesGenres

            seriesList.forEach { anySeries ->
                val genres = anySeries.seriesGenres

                if (genres.isNotEmpty()) {
                    // A candidate is added once even if it shares several genres. Candidates
                    // without genres never match.
                    seriesGenres.forEach { seriesGenre ->
                        if (genres.contains(seriesGenre) && !similarGenreList.contains(anySeries)) {
                            similarGenreList.add(anySeries)
                        }
                    }
                }
            }

            // Keeps at most 21 matches, in query order.
            return similarGenreList.take(21)
        } finally {
            realm.close()
        }
    }

    /**
     * Checks if the series needs to be refreshed (i.e., its lastUpdated
     * is older than [expiryMillis]).
     * @param seriesID The ID of the series
     * @param expiryMillis Rate limit in milliseconds (default: 2h)
     * @return Series object if it existed and is fresh, null if it doesn't exist or is stale
     */
    fun getFreshSeries(seriesID: Int, expiryMillis: Long = 2 * 60 * 60 * 1000L): Series? {
        val existing = fromID(seriesID)

        // If series exists and has a valid lastUpdated timestamp
        if (existing != null && existing.lastUpdated > 0) {
            // The default expiry is 7,200,000 ms. A series updated 90 minutes ago gives 5,400,000,
            // which is fresh. A lastUpdated of 0 or less always counts as stale.
            val elapsed = System.currentTimeMillis() - existing.lastUpdated

            // If elapsed time is less than the threshold, return the existing series
            if (elapsed < expiryMillis) {
                return existing
            }
        }

        // Return null if series doesn't exist or needs to be refreshed
        return null
    }

    /**
     * Get dashboard series list
     *
     * @return List of Series objects for dashboard
     */
    fun getDashboardSeriesList(): List<Series>? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val seriesResults = realm.query(Series::class, "showInDashboard == true")
                .sort("seriesDate", Sort.DESCENDING).sort("seriesName")

            return if (seriesResults.count().find() > 0) {
                realm.copyFromRealm(seriesResults.find())
            } else null
        } finally {
            realm.close()
        }
    }

}
