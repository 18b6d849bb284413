/*
 * Exercises the app's Realm set-up with the real native library, so each test first skips itself
 * unless the JVM runs on amd64 or x86_64. Tests open the realm through
 * ElneViaUtility.defaultRealm() or through the managers. The @Before step empties Movie and
 * DownloadState, so the tests start without earlier rows. Managers' writes are checked by
 * reopening the default realm and querying it.
 */
package com.elnevia.movies

import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.managers.DownloadStateManager
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.ext.query
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric starts a plain Application here instead of the app's own class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RealmTest {

    @Before
    fun realmLoadsHere() {
        // On other architectures assumeTrue marks the test skipped rather than failed.
        assumeTrue(
            "Realm's native library exists only for x86_64 Linux; on aarch64 a Realm cannot be opened",
            System.getProperty("os.arch") in setOf("amd64", "x86_64")
        )
        ElneViaUtility.defaultRealm().run {
            // close() sits in finally so the realm is released even when the write throws.
            try { writeBlocking { delete(Movie::class); delete(DownloadState::class) } } finally { close() }
        }
    }

    @Test
    fun defaultRealmOpensWithTheWholeSchema() {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Set equality fails on any class that is missing or extra, so all 13 model classes
            // must be registered.
            assertEquals(
                setOf(
                    "ContentCategory", "Movie", "Series", "Episode", "CategoriesAndGenresList", "ContentServer",
                    "SubCategory", "ContentResolution", "DownloadState", "LikedContent", "WatchLaterEntry",
                    "WatchRecord", "User"
                ),
                realm.schema().classes.map { it.name }.toSet()
            )
        } finally {
            realm.close()
        }
    }

    @Test
    fun movieSavedThroughMovieManagerComesBackByIdAndByCategory() {
        val manager = MovieManager()
        // " Drama " is stored trimmed, as the later assertion of "Drama" shows.
        manager.saveMoviesList(
            listOf(
                MovieDTO(movieID = 7, movieName = "Seven", movieCategory = 3, movieGenres = listOf(" Drama ", "Crime")),
                MovieDTO(movieID = 8, movieName = "Eight", movieCategory = 3, movieGenres = listOf("Crime")),
                MovieDTO(movieID = 9, movieName = "Nine", movieCategory = 4, movieGenres = listOf("Crime"))
            )
        )
        // A second save of a stored movie merges into it.
        manager.saveMoviesList(listOf(MovieDTO(movieID = 7, movieName = "Se7en")))

        // The merge only replaces the name: category 3 and both genres from the first save remain.
        val movie = manager.fromID(7)!!
        assertEquals("Se7en", movie.movieName)
        assertEquals(3, movie.movieCategory)
        assertEquals(listOf("Drama", "Crime"), movie.movieGenres.toList())
        // Same category and a shared genre; the movie itself and other categories are left out.
        assertEquals(listOf(8), manager.getSimilarMovies(movie)!!.map { it.movieID })
    }

    @Test
    fun downloadStateWritesLandInTheOrderTheyAreMade() {
        // as in a failover: the state moves to the next link, and that link fails at once
        val manager = DownloadStateManager()
        // Each movie gets DOWNLOADING and then FAILED with code 15 on the same state; had the two
        // writes landed out of order, the movie would end DOWNLOADING.
        repeat(20) { movie ->
            manager.createOrUpdateMovieDownloadState(movieId = movie, downloadId = 2L, status = "DOWNLOADING", attemptedUrlCount = 2)
            manager.markAsFailedWithDetails(DownloadState.generateIdForMovie(movie), 15, "failed", null, null, 1L)
        }
        // Joining the Job of one last write, for movie 99, waits for the writes queued before it;
        // the query's movieID < 20 then leaves movie 99 out.
        runBlocking { manager.createOrUpdateMovieDownloadState(movieId = 99, downloadId = 3L).join() }

        ElneViaUtility.defaultRealm().run {
            try {
                val states = query<DownloadState>("movieID < 20").find().sortedBy { it.movieID }
                assertEquals((0 until 20).map { "$it FAILED 15" }, states.map { "${it.movieID} ${it.downloadStatus} ${it.errorCode}" })
            } finally {
                close()
            }
        }
    }
}
