package com.elnevia.movies

import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.util.ElneViaUtility
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RealmTest {

    @Before
    fun realmLoadsHere() {
        assumeTrue(
            "Realm's native library exists only for x86_64 Linux; on aarch64 a Realm cannot be opened",
            System.getProperty("os.arch") in setOf("amd64", "x86_64")
        )
        ElneViaUtility.defaultRealm().run {
            try { writeBlocking { delete(Movie::class) } } finally { close() }
        }
    }

    @Test
    fun defaultRealmOpensWithTheWholeSchema() {
        val realm = ElneViaUtility.defaultRealm()
        try {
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
        manager.saveMoviesList(
            listOf(
                MovieDTO(movieID = 7, movieName = "Seven", movieCategory = 3, movieGenres = listOf(" Drama ", "Crime")),
                MovieDTO(movieID = 8, movieName = "Eight", movieCategory = 3, movieGenres = listOf("Crime")),
                MovieDTO(movieID = 9, movieName = "Nine", movieCategory = 4, movieGenres = listOf("Crime"))
            )
        )
        // A second save of a stored movie merges into it.
        manager.saveMoviesList(listOf(MovieDTO(movieID = 7, movieName = "Se7en")))

        val movie = manager.fromID(7)!!
        assertEquals("Se7en", movie.movieName)
        assertEquals(3, movie.movieCategory)
        assertEquals(listOf("Drama", "Crime"), movie.movieGenres.toList())
        // Same category and a shared genre; the movie itself and other categories are left out.
        assertEquals(listOf(8), manager.getSimilarMovies(movie)!!.map { it.movieID })
    }
}
