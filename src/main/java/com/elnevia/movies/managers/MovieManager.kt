/*
 * Persists movies received as DTOs into the default Realm and serves them back as detached copies.
 * Writes merge each DTO into the stored movie with the same movieID or into a new Movie, and reads
 * filter by ID, dashboard flag or category. Similar movies come from the same category and are
 * kept only when they share at least one genre with the given movie, while freshness is judged
 * against the stored lastUpdated time. Every method opens its own Realm and closes it in finally.
 */
package com.elnevia.movies.managers

import android.content.Context
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.query.Sort

class MovieManager(private val ctx: Context? = null) {
    fun saveMoviesList(list: List<MovieDTO>, extractAll: Boolean = true) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                // Merge each DTO into its stored movie, or into a new one if not stored yet
                list.mapNotNull { it.movieID }.takeIf { it.isNotEmpty() }
                    ?.let { ids ->
                        val movies = query(Movie::class, "movieID IN \$0", ids)
                            .find()
                            .associateBy { it.movieID }
                        list.forEach { movieNetwork ->
                            movieNetwork.movieID?.let { mId ->
                                movies[mId]?.let { existingMovie ->
                                    val m1 = realm.copyFromRealm(existingMovie)
                                    m1.mergeWith(movieNetwork, extractAll)
                                    copyToRealm(m1, UpdatePolicy.ALL)
                                } ?: run {
                                    val m2 = Movie()
                                    m2.mergeWith(movieNetwork, extractAll)
                                    copyToRealm(m2, UpdatePolicy.ALL)
                                }
                            }
                        }
                    }
            }
        } finally {
            realm.close()
        }
    }

    fun getMoviesByIds(ids: List<Int>): List<Movie> {
        if (ids.isEmpty()) return emptyList()

        val realm = ElneViaUtility.defaultRealm()
        try {
            // Duplicate IDs are collapsed through a set before building the IN query.
            val movies = realm.query(Movie::class, "movieID IN \$0", ids.toSet().toList())
                .find()

            if (movies.isEmpty()) {
                return emptyList()
            }
            return realm.copyFromRealm(movies)
        } finally {
            realm.close()
        }
    }

    fun getDashboardMoviesList(): List<Movie>? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Unlike getMoviesByIds, an empty result here gives null rather than an empty list.
            return realm.query(Movie::class, "showInDashboard == true")
                .sort("movieDate", Sort.DESCENDING)
                .sort("movieName")
                .find().takeIf { it.isNotEmpty() }?.let { realm.copyFromRealm(it) }
        } finally {
            realm.close()
        }
    }

    fun fromID(id: Int): Movie? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val movie: Movie? = realm.query(Movie::class, "movieID == \$0", id)
                .find()
                .firstOrNull()
            return movie?.let {
                realm.copyFromRealm(it)
            }
        } finally {
            realm.close()
        }
    }

    fun getSimilarMovies(movie: Movie): List<Movie>? {
        val genre = movie.movieCategory
        val realm = ElneViaUtility.defaultRealm()
        try {
            val moviesByGenre =
                realm.query(Movie::class, "movieCategory == \$0 and movieID != \$1", genre, movie.movieID)
                    .sort("movieDate", Sort.DESCENDING)
                    .sort("movieName")
                    .find().takeIf { it.isNotEmpty() }?.let { realm.copyFromRealm(it) } ?: return null

            val similarMovies = mutableListOf<Movie>()
            val mGenres = movie.movieGenres

            for (nM in moviesByGenre) {
                val subGenres = nM.movieGenres
                if (subGenres.isNotEmpty()) {
                    for (genre in mGenres) {
                        if (subGenres.contains(genre)) {
                            // A movie sharing several genres would match once per genre, so this
                            // check stops it being added more than once.
                            if (!similarMovies.contains(nM)) {
                                similarMovies.add(nM)
                            }
                        }
                    }
                }
            }
            // The result is capped at the first 21 matches in the query's sort order.
            return similarMovies.take(21)
        } finally {
            realm.close()
        }
    }

    fun getFreshMovie(movieID: Int, expiryTimeMs: Long = 7200000): Movie? {
        val movie = fromID(movieID)
        // A movie with lastUpdated of zero or less counts as never refreshed and gives null. With
        // the default 7200000 ms, which is two hours, a movie updated 3600000 ms ago is returned
        // and one updated 7200000 ms ago is not.
        return if (movie != null && movie.lastUpdated > 0) {
            val now = System.currentTimeMillis()
            val diff = now - movie.lastUpdated
            if (diff < expiryTimeMs) movie else null
        } else null
    }
}
