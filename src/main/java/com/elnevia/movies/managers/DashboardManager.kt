package com.elnevia.movies.managers

import android.content.Context
import android.util.Log
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieTeaser
import com.elnevia.movies.entities.Series
import com.elnevia.movies.entities.SeriesTeaser
import com.elnevia.movies.entities.SubCategory
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort

// Manager class responsible for fetching and organizing content for the dashboard
class DashboardManager(private val ctx: Context? = null) {

    // Model to represent a movie category section on the dashboard
    data class DashboardMovieContent(
        val categoryTitle: String,
        val movies: List<MovieTeaser>,
        val resumeWatching: Boolean = false,
        val categoryId: Int = 0,
        val compositeKey: String = ""  // Unique identifier of the subcategory
    )

    // Model to represent a series category section on the dashboard
    data class DashboardSeriesContent(
        val categoryTitle: String,
        val series: List<SeriesTeaser>,
        val resumeWatching: Boolean = false,
        val categoryId: Int = 0,
        val compositeKey: String = ""  // Unique identifier of the subcategory
    )


    // Fetches categorized movies for the dashboard
    fun getCategorizedMoviesForDashboard(
        categoryList: List<Int>, 
        offset: Int, 
        limit: Int
    ): List<DashboardMovieContent> {
        val realm = ElneViaUtility.defaultRealm()
        val dashboardContent = mutableListOf<DashboardMovieContent>()

        try {
            // Get paginated list of subcategories
            val subCategories = SubCategoryManager(ctx).getSubCategoriesListPaginated(
                type = 1, // Movies
                categoryList = categoryList,
                offset = offset,
                limit = limit
            )

            // A null page is treated the same as an empty one.
            if (subCategories == null) return emptyList()

            // For each subcategory, fetch related movies
            for (subCat in subCategories) {
                val movieIds = subCat.itemsList

                // A subcategory with no item ids produces no section and runs no query.
                if (movieIds.isNotEmpty()) {
                    // Get movies that belong to this subcategory
                    // Use dynamic sort field from subcategory configuration
                    val moviesQuery = try {
                        // An invalid sortBy throws IllegalArgumentException when sort is built,
                        // before find runs, so the inner catch can still swap in a movieID sort
                        // and keep this section.
                        realm.query<Movie>(
                            "movieID IN $0",
                            movieIds.toList()
                        ).sort(subCat.sortBy, Sort.DESCENDING)
                    } catch (e: IllegalArgumentException) {
                        // Fallback to movieID if sortBy field doesn't exist or is invalid
                        Log.w(
                            "DashboardManager",
                            "Invalid sortBy field: '${subCat.sortBy}' for subCategory '${subCat.subCategoryName}'. " +
                            "Using default sort (movieID DESC).",
                            e
                        )
                        realm.query<Movie>(
                            "movieID IN $0",
                            movieIds.toList()
                        ).sort("movieID", Sort.DESCENDING)
                    }

                    // Results are copied out of the realm because the finally block closes it
                    // before the list is returned, and unmanaged copies stay readable after close.
                    val movies = realm.copyFromRealm(moviesQuery.find()).map { movie ->
                        MovieTeaser(
                            movieID = movie.movieID,
                            movieName = movie.movieName,
                            movieImage = movie.movieImage,
                            movieCategory = movie.movieCategory
                        )
                    }

                    // Only add this section if it has movies
                    if (movies.isNotEmpty()) {
                        // Sections follow the order of the subcategory page. Subcategories whose
                        // ids match no stored movie are skipped, so a page can hold fewer than
                        // limit sections.
                        dashboardContent.add(
                            DashboardMovieContent(
                                categoryTitle = subCat.subCategoryName,
                                movies = movies,
                                categoryId = subCat.subCategoryID,
                                compositeKey = subCat.compositeKey
                            )
                        )
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("DashboardManager", "Error fetching categorized movies: ${e.message}", e)
            // Any other failure drops every section built so far, so the caller gets an empty page
            // rather than a partial one.
            return emptyList()
        } finally {
            // This runs on every exit, including the early empty returns and the catch, so each
            // call opens and closes its own realm.
            if (!realm.isClosed()) {
                realm.close()
            }
        }

        return dashboardContent
    }

    // Fetches unfinished movies, most recently watched first
    internal fun getContinueWatchingMovies(categoryList: List<Int>): List<MovieTeaser> {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Query for incomplete movies, sorted by most recently watched
            val recordsQuery = realm.query<WatchRecord>("movieID > 0 AND completed == false")
                .sort("watchDate", Sort.DESCENDING)
            val records = realm.copyFromRealm(recordsQuery.find())

            // No unfinished movie records means nothing to resume.
            if (records.isEmpty()) return emptyList()

            val movieIds = records.map { it.movieID }.distinct()
            if (movieIds.isEmpty()) return emptyList()

            // Find these movies, filtered by the passed in categoryList
            val moviesQuery = realm.query<Movie>("movieID IN $0 AND movieCategory IN $1", movieIds, categoryList)
            // Only movies whose movieCategory is in categoryList are kept, so watched movies
            // outside those categories are left out.
            val movies = realm.copyFromRealm(moviesQuery.find())

            // Map to keep the sort order by last watched
            val watchDateMap = records.distinctBy { it.movieID }.associate { it.movieID to it.watchDate }

            // The IN query does not keep the watch-date order of the records, so the teasers are
            // re-sorted by last watch date. Every returned movie came from movieIds, so the 0L
            // fallback is never expected to be used.
            return movies.map { movie ->
                MovieTeaser(
                    movieID = movie.movieID,
                    movieName = movie.movieName,
                    movieImage = movie.movieImage,
                    movieCategory = movie.movieCategory
                )
            }.sortedByDescending { watchDateMap[it.movieID] ?: 0L }

        } catch (e: Exception) {
            Log.e("DashboardManager", "Error fetching continue watching movies: ${e.message}", e)
            return emptyList()
        } finally {
            if (!realm.isClosed()) {
                realm.close()
            }
        }
        
    }

    internal fun getContinueWatchingSeries(): List<SeriesTeaser> {
        // Placeholder implementation for Continue Watching Series
        return emptyList()
    }

    // Fetches categorized series for the dashboard
    fun getCategorizedSeriesForDashboard(offset: Int, limit: Int): List<DashboardSeriesContent> {
        val realm = ElneViaUtility.defaultRealm()
        val dashboardContent = mutableListOf<DashboardSeriesContent>()

        try {
            // Get paginated list of subcategories for series
            val subCategories = SubCategoryManager(ctx).getSubCategoriesListPaginated(
                type = 2,
                categoryList = emptyList(),
                offset = offset,
                limit = limit
            )

            if (subCategories == null) return emptyList()

            // For each subcategory, fetch related series
            for (subCat in subCategories) {
                val seriesIds = subCat.itemsList

                if (seriesIds.isNotEmpty()) {
                    // Get series that belong to this subcategory
                    // Use dynamic sort field from subcategory configuration
                    val seriesQuery = try {
                        // Same fallback as for movies. An invalid sortBy drops back to seriesID
                        // descending for this subcategory only.
                        realm.query<Series>(
                            "seriesID IN $0",
                            seriesIds.toList()
                        ).sort(subCat.sortBy, Sort.DESCENDING)
                    } catch (e: IllegalArgumentException) {
                        // Fallback to seriesID if sortBy field doesn't exist or is invalid
                        Log.w(
                            "DashboardManager",
                            "Invalid sortBy field: '${subCat.sortBy}' for subCategory '${subCat.subCategoryName}'. " +
                            "Using default sort (seriesID DESC).",
                            e
                        )
                        realm.query<Series>(
                            "seriesID IN $0",
                            seriesIds.toList()
                        ).sort("seriesID", Sort.DESCENDING)
                    }

                    // Copied before the realm is closed in finally, as with movies.
                    // subCategoryID is taken from the series record, not from subCat.
                    val series = realm.copyFromRealm(seriesQuery.find()).map { series ->
                        SeriesTeaser(
                            seriesID = series.seriesID,
                            seriesName = series.seriesName,
                            seriesImage = series.seriesImage,
                            subCategoryID = series.subCategoryID
                        )
                    }

                    // Only add this section if it has series
                    if (series.isNotEmpty()) {
                        dashboardContent.add(
                            DashboardSeriesContent(
                                categoryTitle = subCat.subCategoryName,
                                series = series,
                                categoryId = subCat.subCategoryID,
                                compositeKey = subCat.compositeKey
                            )
                        )
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("DashboardManager", "Error fetching categorized series: ${e.message}", e)
            // One failing subcategory empties the whole series page.
            return emptyList()
        } finally {
            if (!realm.isClosed()) {
                realm.close()
            }
        }

        return dashboardContent
    }
}
