/*
 * Opens the movie and series sub-category grids with ActivityScenario and checks them against the
 * StandInServer's catalogue and request log. ordered computes the expected card names from the
 * server's JSON records. sortEveryWay taps through every sort label and order toggle, asserting
 * that each change brings exactly one page-1 request with the matching sortBy and sortOrder.
 * assertPagedToTheEnd checks that paging stopped after page 2. The movie test's filter steps
 * depend on the sort and order that sortEveryWay leaves selected.
 */
package com.elnevia.movies.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.elnevia.movies.drainMainLooper
import com.elnevia.movies.freshDevice
import com.elnevia.movies.standin.StandInServer
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A sub-category's grid as "View All" opens it, with every sort the screen offers and its filter. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class SubCategoryGridsTest {
    /**
     * Placed outside the compose rule, as its order is below JUnit's default of -1.
     */
    @get:Rule(order = -2) val drained = drainMainLooper
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Fresh for each test from freshDevice; its movies and series maps and its request log feed
     * every expectation.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = freshDevice(app)
    }

    /** The body of the last [action] request for a first page (a previous grid's page 2 may come in late). */
    private fun sent(action: String): JsonObject = server.requests(action).map { it.body!! }.last { (it["page"]?.asInt ?: 1) == 1 }

    /** Names of [ids] ordered by their catalogue [field], descending unless [asc]. */
    private fun ordered(items: Map<Int, JsonObject>, ids: List<Int>, field: String, asc: Boolean, keep: (JsonObject) -> Boolean = { true }) =
        ids.map { items[it]!! }.filter(keep).sortedWith(compareBy<JsonObject> {
            // Numbers compare by value and text compares case-insensitively, so ratings 7.9 and
            // 8.1 order as numbers, not as strings.
            val v = it[field].asJsonPrimitive
            // The sort is ascending and stable; descending is its reversal, so items with equal
            // keys come out in the reverse of their ids' order.
            if (v.isNumber) v.asDouble else v.asString.lowercase()
        }).let { if (asc) it else it.reversed() }.map { (it["movieName"] ?: it["seriesName"]).asString }

    /**
     * Walks every sort option (label, sortBy sent, catalogue field) in both orders, starting from the first option
     * descending: the order toggles, the next option keeps it. Each change reloads from page 1 with the new sort.
     */
    private fun sortEveryWay(action: String, names: List<String>, sorts: List<Triple<String, String, String>>, expect: (String, Boolean) -> List<String>): Boolean {
        // Starts from the grid's opening state, the first option descending, which the caller has
        // already checked.
        var shown = sorts.first().first
        var asc = false
        // Waits for the expected cards, then looks only at requests made since the tap. Exactly
        // one of them may be a first page, and it must carry the new sortBy and order; later pages
        // are ignored.
        fun check(label: String, value: String, field: String, since: Int) {
            val order = if (asc) "asc" else "desc"
            compose.awaitCards(names, expect(field, asc))
            // (a page 2 of the sort before may still come in late)
            val firstPages = server.requests(action).drop(since).map { it.body!! }.filter { it["page"].asInt == 1 }
            assertEquals("$label $order", listOf(value to order), firstPages.map { it["sortBy"].asString to it["sortOrder"].asString })
        }
        for ((label, value, field) in sorts) {
            // Changing the option taps the shown label to open the menu, then the new label; asc
            // is kept, so the new option is checked in the current order.
            if (label != shown) {
                val since = server.requests(action).size
                compose.onNodeWithText(shown).performClick()
                compose.onNodeWithText(label).performClick()
                shown = label
                check(label, value, field, since)
            }
            val since = server.requests(action).size
            // The toggle shows the current order, D for descending and A for ascending.
            compose.onNodeWithText(if (asc) "A" else "D").performClick()
            asc = !asc
            check(label, value, field, since)
        }
        // Each option toggles once, so five options end ascending and four end descending; the
        // movie test uses this value for its filtered expectations.
        return asc
    }

    /** The first page, then one more request that comes back empty and ends the paging. */
    private fun assertPagedToTheEnd(action: String, subCatID: Int) {
        // Waits for two page requests, then lets a possible third arrive before requiring exactly
        // pages 1 and 2.
        compose.await("the end of paging") { server.requests(action).size >= 2 }
        Thread.sleep(300); compose.waitForIdle()
        assertEquals(listOf(1, 2), server.requests(action).map { it.body!!["page"].asInt })
        // The last page-1 request carries the sub-category id and a page size of 30.
        sent(action).let { assertEquals(listOf(subCatID, 30), listOf(it["subcatID"].asInt, it["pageSize"].asInt)) }
    }

    @Test
    fun movieSubCategoryPagesSortsEveryWayAndFilters() {
        val action = "get-movies-by-subcategory"
        // The grid of sub-category 5 must show exactly these movies, since ordered builds the
        // expected cards from these ids only.
        val ids = listOf(105, 106, 107, 108, 109, 110, 111)
        val names = server.movieNames()
        fun movies(field: String, asc: Boolean, keep: (JsonObject) -> Boolean = { true }) = ordered(server.movies, ids, field, asc, keep)
        ActivityScenario.launch<SubCategoryMoviesScreen>(intentOf<SubCategoryMoviesScreen>("subcategory.id" to 5, "subcategory.name" to "Hollywood Latest"))
        // The grid opens sorted by IMDB rating, descending, which is also where sortEveryWay
        // starts.
        compose.awaitCards(names, movies("imdbRating", false))
        compose.onNodeWithText("Hollywood Latest").assertExists()
        assertPagedToTheEnd(action, 5)

        // After the five options asc is true and By Name stays selected, so the filtered grids
        // below are expected by name, ascending.
        val asc = sortEveryWay(action, names, listOf(
            Triple("By IMDB Rating", "imdbrating", "imdbRating"), Triple("By Downloads", "downloads", "downloads"),
            Triple("By Release Date", "mdate", "movieDate"), Triple("By Last Updated", "lvupdate", "itemUpdated"),
            Triple("By Name", "mname", "movieName")
        ), ::movies)

        // a director from the sub-category's own filter options, applied, then cleared
        compose.onNodeWithContentDescription("Filter").performClick()
        // Opening the dialog requests the filter options for this sub-category, id 5.
        compose.await("the filter options") { server.requests("get_filter_options_for_sub_category").isNotEmpty() }
        assertEquals(5, sent("get_filter_options_for_sub_category")["subcatID"].asInt)
        compose.onNodeWithText("Director").performClick()
        compose.await("the directors") { compose.onNodeWithText("Owen Pike").run { assertExists(); true } }
        compose.onNodeWithText("Owen Pike").performClick()
        compose.onNodeWithText("Apply Filter").performClick()
        // The filter keeps the current sort, so only Owen Pike's movies remain, still by name
        // ascending.
        compose.awaitCards(names, movies("movieName", asc) { it["movieDirector"].asString == "Owen Pike" })
        assertEquals(listOf("director", "Owen Pike", "mname"), sent(action).let { b -> listOf("filterType", "filterValues", "sortBy").map { b[it].asString } })
        compose.onNodeWithText("Director: ").assertExists()

        compose.onNodeWithContentDescription("Clear filter").performClick()
        compose.awaitCards(names, movies("movieName", asc))
        // Clearing sends the next first page with no filterType at all.
        assertFalse(sent(action).has("filterType"))

        // two genres go out comma-joined; the dialog's Reset drops the applied filter
        compose.onNodeWithContentDescription("Filter").performClick()
        compose.await("the genres") { compose.onNodeWithText("Drama").run { assertExists(); true } }
        compose.onNodeWithText("Action").performClick()
        compose.onNodeWithText("Drama").performClick()
        compose.onNodeWithText("Apply Filter").performClick()
        // A movie is kept when any of its genres is Action or Drama.
        compose.awaitCards(names, movies("movieName", asc) { m -> m["movieGenres"].asJsonArray.any { it.asString in setOf("Action", "Drama") } })
        assertEquals(listOf("genre", "Action,Drama"), sent(action).let { listOf(it["filterType"].asString, it["filterValues"].asString) })
        compose.onNodeWithContentDescription("Filter").performClick()
        // Reset in the reopened dialog drops the applied genre filter, and the grid reloads
        // unfiltered.
        compose.onNodeWithText("Reset").performClick()
        compose.awaitCards(names, movies("movieName", asc))
        assertFalse(sent(action).has("filterType"))
    }

    @Test
    fun aFailedFirstPageOffersRetry() {
        // The first page fails, so the screen shows Retry instead of cards.
        server.fail("get-movies-by-subcategory")
        ActivityScenario.launch<SubCategoryMoviesScreen>(intentOf<SubCategoryMoviesScreen>("subcategory.id" to 7, "subcategory.name" to "Action"))
        compose.await("the error") { compose.onNodeWithText("Retry").run { assertExists(); true } }
        server.clearFailures()
        // With the failure cleared, Retry reloads sub-category 7, and its two movies appear.
        compose.onNodeWithText("Retry").performClick()
        compose.awaitCards(server.movieNames(), listOf("Iron Harbor", "Saltwater Kings"))
    }

    @Test
    fun seriesSubCategoryPagesAndSortsEveryWay() {
        val action = "get-series-by-subcategory"
        val names = server.seriesNames()
        fun series(field: String, asc: Boolean) = ordered(server.series, listOf(201, 202, 203), field, asc)
        ActivityScenario.launch<SubCategorySeriesScreen>(intentOf<SubCategorySeriesScreen>("subcategory.id" to 31, "subcategory.name" to "Popular Series"))
        // Series open sorted by last update, descending, matching the first option passed to
        // sortEveryWay below.
        compose.awaitCards(names, series("itemUpdated", false))
        compose.onNodeWithText("Popular Series").assertExists()
        assertPagedToTheEnd(action, 31)

        sortEveryWay(action, names, listOf(
            Triple("By Last Updated", "lupdate", "itemUpdated"), Triple("By IMDB Rating", "imdb_rating", "imdbRating"),
            Triple("By Release Date", "tvdb_firstAired", "seriesDate"), Triple("By Name", "dfolder", "seriesName")
        ), ::series)

        // the series filter is not built yet: its button says so and closes again, sending nothing
        compose.onNodeWithContentDescription("Filter").performClick()
        compose.onNodeWithText("Filter functionality for Series will be implemented soon").assertExists()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Filter functionality for Series will be implemented soon").assertDoesNotExist()
        // The series Filter button made no filter-options request.
        assertEquals(emptyList<Any>(), server.requests("get_filter_options_for_sub_category"))
    }
}
