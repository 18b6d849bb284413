/*
 * Shows a three-column grid of movie posters for one person, whose name and category come from the
 * launching intent's "person_name" and "person_category" extras. renderContent starts fetchMovies
 * once per person name. fetchMovies sends a JSON request on lifecycleScope, passes the returned
 * DTOs to MovieManager, then looks each movie up by ID and reports a Result to a callback. That
 * callback sets the isLoading, movies and error state, which chooses between a spinner, a message
 * and the grid. Tapping a card opens MovieDetailsScreen for that movie.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.entities.MoviesResponseList
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.util.RendererUtility
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class PersonMoviesScreen: ActivityBase2() {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // A missing extra becomes an empty string, so the request is still sent, with blank
        // values.
        val personName = intent.getStringExtra("person_name") ?: ""
        val personCategory = intent.getStringExtra("person_category") ?: ""
        // A new MovieManager is built on every recomposition. The fetch keeps the instance
        // captured when LaunchedEffect first ran for the current name.
        val movieManager = MovieManager(this)
        // isLoading starts true, so the spinner shows before any result arrives. The callback
        // clears it on both success and error.
        var isLoading by remember { mutableStateOf(true) }
        var movies by remember { mutableStateOf<List<Movie>>(emptyList()) }
        var error by remember { mutableStateOf<String?>(null) }
        // Joined to the Scaffold through nestedScroll, this hides the top bar as the grid scrolls
        // down and brings it back on any upward scroll.
        var scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState())
        // Keyed on personName only, so a change of category alone does not refetch. fetchMovies
        // launches on lifecycleScope rather than in this effect's scope, so leaving the
        // composition does not cancel the request.
        LaunchedEffect(personName) {
            fetchMovies(personName, personCategory, movieManager) { result ->
                isLoading = false
                when (result) {
                    is Result.Success -> movies = result.data
                    is Result.Error -> error = result.message
                }
            }
        }
        Scaffold(
            modifier = Modifier.background(Primary)
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = "Movies by $personName",
                            color = TextPrimary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleLarge,
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = { finish() }) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Back",
                                tint = TextPrimary
                            )
                        }
                    },
                    scrollBehavior = scrollBehavior,
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Primary,
                        titleContentColor = TextPrimary,
                        navigationIconContentColor = TextPrimary,
                        scrolledContainerColor = Primary,
                    ),
                )
            },
            containerColor = Primary
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Primary)
                    .padding(paddingValues)
            ) {
                // Branch order matters. Loading wins first; after the callback runs, a non-null
                // error shows the message. A successful but empty list shows an empty grid rather
                // than a message.
                when {
                    isLoading -> {
                        CircularProgressIndicator(
                            color = TextPrimary,
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }
                    error != null -> {
                        Text(
                            text = error ?: "An error occurred",
                            color = TextPrimary,
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }
                    else -> {
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(4.dp)
                        ) {
                            // Items are indexed into the current list snapshot, which is replaced
                            // as a whole when the callback assigns movies.
                            items(movies.size) { index ->
                                val movie = movies[index]
                                MovieItem(movie)
                            }
                        }
                    }
                }
            }
        }
    }
    @Composable
    fun MovieItem(movie: Movie) {
        // aspectRatio 2f / 3f makes each card 1.5 times as tall as it is wide; for example, a
        // 120dp cell becomes 180dp tall.
        Card(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clickable {
                    // Inside the clickable lambda, this is the activity, which serves as the
                    // Intent's context.
                    val intent = Intent(this, MovieDetailsScreen::class.java)
                    // The movie's ID travels under the key "movie.id".
                    intent.putExtra("movie.id", movie.movieID)
                    startActivity(intent)
                }
        ) {
            RendererUtility.renderMovieImage(movie.movieImage, movie.movieName, Modifier.fillMaxWidth())
        }
    }
    /**
     * T is declared out, so Error, typed Result<Nothing>, can stand in for any Result<List<Movie>>
     * that onResult expects.
     */
    sealed class Result<out T> {
        data class Success<T>(val data: T) : Result<T>()
        data class Error(val message: String) : Result<Nothing>()
    }
    private fun fetchMovies(
        personName: String,
        personCategory: String,
        movieManager: MovieManager,
        onResult: (Result<List<Movie>>) -> Unit
    ) {
        // lifecycleScope runs on the main dispatcher, so onResult's writes to Compose state happen
        // on the main thread.
        lifecycleScope.launch {
            try {
                // The request names the action "get-movies-by-person" and carries the category and
                // person name as fields of the JSON body.
                val jsonParam = ApiRequestParameters("get-movies-by-person", this@PersonMoviesScreen)
                    .put("searchCategory", personCategory)
                    .put("personName", personName)
                    .build()
                val requestBody = jsonParam.toRequestBody("application/json".toMediaTypeOrNull())
                val client = ApiClient.apiService
                // Any exception thrown by the call or the parsing below lands in the catch and is
                // reported as an Error.
                val data: MoviesResponseList = client.getMoviesByItem(requestBody)
                val items: ArrayList<*>? = data.movies
                // Success needs both a response of "OK" and a non-null movies list. An "OK"
                // response with an empty list yields Success with an empty list.
                if (data.response == "OK" && items != null) {
                    // entries that are not JSON objects are skipped
                    val movieDTOs = items.mapNotNull {
                        // Gson parses untyped JSON objects as LinkedTreeMap, and the cast relies
                        // on that.
                        if (it is Map<*, *>) MovieDTO.fromJSON(it as LinkedTreeMap<*, *>) else null
                    }
                    Log.i(TAG("response"), "data: $data")
                    // Saving happens before the lookup below, which reads each movie through
                    // movieManager.fromID.
                    movieManager.saveMoviesList(movieDTOs, false)
                    // DTOs with a null movieID, and IDs for which fromID returns null, are
                    // dropped. The result can therefore be shorter than the items received.
                    val matchMovies = movieDTOs.mapNotNull { movie ->
                        movie.movieID?.let { movieManager.fromID(it) }
                    }
                    onResult(Result.Success(matchMovies))
                }
                else onResult(Result.Error("Failed to fetch movies"))
            } catch (e: Exception) {
                // The log gets the full exception. The user sees only its localized message after
                // a fixed prefix.
                Log.e(TAG("fetchMovies"), "Error fetching movies", e)
                onResult(Result.Error("An error occurred: ${e.localizedMessage}"))
            }
        }
    }
    override fun tabIndex(): Int {
        // This screen reports tab index 0 to ActivityBase2.
        return 0
    }
    /**
     * TAG("response") gives "ElneVia.PersonMoviesScreen.response".
     */
    private fun TAG(msg: String): String {
        return "ElneVia.PersonMoviesScreen.$msg"
    }
}
