/*
 * Robolectric UI tests that start the app, bring it to its movies dashboard against a
 * StandInServer, then drive rows, tabs and the More screen by touch. Each test checks both the
 * Compose tree and the intents the app starts. DashboardTestBase holds the shared setup: setUp
 * gives each test a fresh device and server and points composeClock at the rule's main clock, and
 * tearDown finishes every activity and clears that hook. Any shared code that reads composeClock
 * therefore moves the rule's clock only between setUp and tearDown. Subclasses call dashboard()
 * first, then use started, until, shown and teaser to wait on and inspect what follows.
 */
package com.elnevia.movies

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import com.elnevia.movies.entities.User
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.ui.DownloadsScreen
import com.elnevia.movies.ui.LikedVideosScreen
import com.elnevia.movies.ui.MoreOptionsScreen
import com.elnevia.movies.ui.MovieDetailsScreen
import com.elnevia.movies.ui.MoviesListScreen
import com.elnevia.movies.ui.SeriesDetailsScreen
import com.elnevia.movies.ui.SeriesListScreen
import com.elnevia.movies.ui.SubCategoryMoviesScreen
import com.elnevia.movies.ui.SubCategorySeriesScreen
import com.elnevia.movies.ui.UserAccountScreen
import com.elnevia.movies.ui.UserLoginScreen
import com.elnevia.movies.ui.WatchLaterVideosScreen
import com.elnevia.movies.ui.WatchedVideosListScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The dashboards and the More tab, reached from the app's start and used by touch. Each class runs in
 *  its own JVM: after another dashboard test in the same JVM the Compose rule never went idle. */
@RunWith(RobolectricTestRunner::class)
abstract class DashboardTestBase {
    /**
     * Order -2 places this rule outside the Compose rule, whose order defaults to 0; JUnit applies
     * rules with a lower order as the outer ones.
     */
    @get:Rule(order = -2) val drained = drainMainLooper
    /**
     * An empty rule launches nothing. The tests start the activities themselves, and the rule only
     * finds and drives their Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    protected val app = ApplicationProvider.getApplicationContext<ElneViaApplication>()
    /**
     * Set anew for each test. Tests edit its catalogue before the app loads it and read its
     * request log afterwards.
     */
    protected lateinit var server: StandInServer

    @Before
    fun setUp() {
        // This must come before any dashboard starts, because tests change server.catalogue before
        // calling dashboard().
        server = freshDevice(app)
        // Lets shared waiting code move the Compose test clock forward by a number of
        // milliseconds. It is cleared in tearDown so no later test reaches a finished rule.
        composeClock = { compose.mainClock.advanceTimeBy(it) }
    }

    @After
    fun tearDown() {
        // Ends every activity the test left open, before the clock hook is removed.
        finishAll()
        composeClock = null
    }

    /**
     * The !! fails the test at once if runToDashboard gives null. Callers use get() on the result
     * for the screen, and newIntent to hand it a later intent.
     */
    protected fun dashboard() = runToDashboard(app)!!

    /** The intent the app started last, checked to be for [screen]. */
    protected fun started(screen: Class<out Activity>): Intent {
        // Waits until some start is queued, since a tap's start may be posted to the looper.
        // Peeking leaves the intent in the queue.
        until("${screen.simpleName} started") { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent, so each call consumes one start and the next
        // call checks the following one. The component's class name must equal the screen's full
        // class name.
        return shadowOf(app).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }
    }

    /**
     * The result of idleUntil decides pass or fail, and the text in what becomes the assertion
     * message when the wait gives up.
     */
    protected fun until(what: String, done: () -> Boolean) = assertTrue(what, idleUntil(done = done))

    /**
     * Substring match on the merged tree, so a longer label containing the text also counts. It
     * returns false rather than failing, which lets it serve inside until for both appearing and
     * disappearing text.
     */
    protected fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** A teaser, found by its image's description once the image has come (a loading image has none). */
    protected fun teaser(name: String) = compose.onAllNodesWithContentDescription(name).also { nodes ->
        until("$name's image") { nodes.fetchSemanticsNodes().isNotEmpty() }
    }.onFirst()
}

class DashboardsTest : DashboardTestBase() {
    @Test
    fun pullToRefreshReloadsTheServersCatalogue() {
        // The activity is taken before the refresh so its moviesList can be checked after the
        // swipe reloads it in place.
        val screen = dashboard().get()
        // Renames sub-category 5 on the server after the first load, so only a new initialize-app
        // request can bring the new title.
        subCategory("movies", 5).addProperty("subCategoryName", "Hollywood This Week")
        // A downward swipe on the list is the pull-to-refresh gesture.
        compose.list().performTouchInput { swipeDown() }
        until("the renamed row") { shown("Hollywood This Week") }
        // One initialize-app request comes from startup and exactly one from the swipe.
        assertEquals(2, server.requests("initialize-app").size)
        // Sub-category 5 heads the first row (its View All is the first one below), so the new
        // name is the first category title.
        assertEquals("Hollywood This Week", screen.moviesList.first().categoryTitle)
    }

    @Test
    fun continueWatchingRowShowsMoviesWithWatchRecords() {
        // as the player saves them: 109 half seen, 106 finished
        WatchRecordManager().saveWatchRecord(WatchRecord().apply { movieID = 109; watchDate = 2; totalContentDuration = 7_020_000; watchPosition = 1_800_000 })
        // 106's watchPosition equals its totalContentDuration and completed is set, so it is
        // expected to stay out of the row. 109 stops at 1,800,000 of 7,020,000 ms, about a quarter
        // of the way in.
        WatchRecordManager().saveWatchRecord(WatchRecord().apply { movieID = 106; watchDate = 3; totalContentDuration = 6_720_000; watchPosition = 6_720_000; completed = true })
        // 107 half seen twice, before and after 109: its latest viewing puts it first
        for (date in listOf(1L, 4L)) WatchRecordManager().saveWatchRecord(WatchRecord().apply { movieID = 107; watchDate = date; totalContentDuration = 6_000_000; watchPosition = 600_000 })
        // The dashboard opens only after all records are saved, so it reads them at start.
        val screen = dashboard().get()
        compose.onNodeWithText(app.getString(R.string.continueWatchingLabel)).assertExists()
        // Order follows the latest watchDate: 107's record dated 4 beats 109's dated 2. 106 is
        // left out as completed, and 107 appears once although it has two records.
        assertEquals(listOf(107, 109), screen.continueWatchingItem.value!!.movies.map { it.movieID })
    }

    @Test
    @Config(qualifiers = "h900dp") // the slot after the second row in sight unscrolled (scrolling to it, the rule's idling never ended)
    fun bannerSlotGetsTheScriptTheServerSent() {
        val script = "<script>showBanner('catg')</script>"
        // The banner script is set in appSettings before the dashboard loads the catalogue.
        server.catalogue.getAsJsonObject("appSettings").addProperty("catgBannerAd", script)
        val screen = dashboard().get()
        // The banner's WebView arrives after layout, so the decor view is walked again on each
        // poll until one appears.
        assertTrue("a banner", idleUntil { webViews(screen.window.decorView).isNotEmpty() })
        // single() also requires exactly one WebView. The HTML it loaded must contain the script
        // unchanged.
        assertTrue(shadowOf(webViews(screen.window.decorView).single()).lastLoadDataWithBaseURL.data.contains(script))
    }

    @Test
    fun longPressShowsTheSheetTapOpensDetailsViewAllOpensTheSubCategory() {
        dashboard()
        // A long press opens the details sheet instead of navigating; the text awaited next is the
        // movie's description.
        teaser("Iron Harbor").performTouchInput { longClick() }
        until("the movie's sheet") { shown("A harbor pilot uncovers a smuggling ring during a winter storm.") }
        compose.onNodeWithContentDescription("Close Details").performClick()
        // Waits for the description to leave the tree, so the next tap reaches the teaser rather
        // than the sheet.
        until("the sheet closed") { !shown("A harbor pilot uncovers a smuggling ring during a winter storm.") }

        teaser("Iron Harbor").performClick()
        // Iron Harbor must open details for movie 105, passed as the movie.id extra.
        assertEquals(105, started(MovieDetailsScreen::class.java).getIntExtra("movie.id", 0))
        // The first View All belongs to the first row, sub-category 5.
        compose.onAllNodesWithText("View All").onFirst().performClick()
        val subCategory = started(SubCategoryMoviesScreen::class.java)
        // Pairing the two extras checks the id and the name in one assertion.
        assertEquals(5 to "Hollywood Latest", subCategory.getIntExtra("subcategory.id", 0) to subCategory.getStringExtra("subcategory.name"))
    }

    /**
     * Returns the live JSON object inside the server's catalogue, so changes to it alter what the
     * server sends next. first() throws if no entry has the id.
     */
    private fun subCategory(kind: String, id: Int) = server.catalogue.getAsJsonObject("subCategories").getAsJsonArray(kind)
        .map { it.asJsonObject }.first { it["subCategoryID"].asInt == id }

    /**
     * Depth-first walk that collects every WebView in the tree. A WebView's own children are not
     * searched.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}

class MoviesTabsTest : DashboardTestBase() {
    @Test
    fun moviesTabsShowTheirSubCategoryRowsAndPageInTheRest() {
        // Kept as the controller so the Bollywood tab's intent can later be handed to this same
        // activity.
        val movies = dashboard()
        val screen = movies.get()
        compose.onNodeWithText("Hollywood Latest").assertExists()
        // The first page holds 15 rows.
        assertEquals(15, screen.moviesList.size)
        // scrolling to the end of the first page (15 rows of categories 2 and 3) pages in the last two rows, then no more
        compose.scrollTo(hasText("Family Picks"))
        // Scrolling to the last loaded row asks for the next page. The server has two more rows,
        // so the list grows to 17.
        until("rows 16 and 17 paged in") { screen.moviesList.size == 17 }
        // Scrolling to the new last row must not page again: single() below fails on a second
        // paging request.
        compose.scrollTo(hasText("Dubbed Sci-Fi"))
        val paging = server.requests("get-sub-categories-movies").single().body!!
        // The paging request asks for offset 15 and limit 15 over categories 2 and 3. catID is
        // compared as its JSON text.
        assertEquals(listOf(15, 15, "[2,3]"), listOf(paging["offset"].asInt, paging["limit"].asInt, paging["catID"].toString()))

        compose.onNodeWithText(app.getString(R.string.bollywoodLabel)).performClick()
        // The tab starts MoviesListScreen. Handing that intent to the running activity through
        // newIntent makes the same screen switch its rows.
        movies.newIntent(started(MoviesListScreen::class.java))
        until("Bollywood rows") { shown("Bollywood Latest") }
        assertEquals(listOf("Bollywood Latest", "Bollywood Top Rated", "Bollywood Drama", "Bollywood Action"),
            screen.moviesList.map { it.categoryTitle })
        // The Hollywood rows are replaced, not added to.
        assertTrue(!shown("Hollywood Latest"))
    }
}

class SeriesTabTest : DashboardTestBase() {
    @Test
    fun seriesTabShowsSeriesRowsThatOpenTheirScreens() {
        dashboard()
        compose.onNodeWithText(app.getString(R.string.tvLabel)).performClick()
        // Starts the series screen from the intent the tab produced, and keeps the screen for
        // reading its list.
        val screen = start<SeriesListScreen>(started(SeriesListScreen::class.java)).get()
        // Both the title and the size are awaited, so the assertions below see the whole list.
        until("series rows, from the top") { shown("Popular Series") && screen.seriesList.size == 3 }
        assertEquals(listOf("Popular Series", "New Episodes", "Drama Series"), screen.seriesList.map { it.categoryTitle })
        assertEquals(listOf("Harbor Lights", "Orbit Station", "Tea Estate"), screen.seriesList[0].series.map { it.seriesName })

        teaser("Harbor Lights").performTouchInput { longClick() }
        until("the series' sheet") { shown("A lighthouse keeper's family guards a town full of secrets.") }
        compose.onNodeWithContentDescription("Close Details").performClick()
        until("the sheet closed") { !shown("A lighthouse keeper's family guards a town full of secrets.") }
        teaser("Harbor Lights").performClick()
        assertEquals(201, started(SeriesDetailsScreen::class.java).getIntExtra("series.id", 0))
        // Drama Series is the third row, below the fold. Scrolling the lazy list that holds the
        // rows brings its See All button into the tree.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Popular Series"))).performScrollToNode(hasContentDescription("See All Drama Series"))
        compose.onNodeWithContentDescription("See All Drama Series").performClick()
        // The Drama Series button must open its sub-category screen with id 33.
        assertEquals(33, started(SubCategorySeriesScreen::class.java).getIntExtra("subcategory.id", 0))
    }
}

class MoreTabTest : DashboardTestBase() {
    @Test
    fun moreTabShowsGuestOrAccountAndLinksToTheLists() {
        dashboard()
        compose.onNodeWithText(app.getString(R.string.moreLabel)).performClick()
        // The More screen is started from its intent by hand, and its controller is kept so the
        // screen can be paused and resumed later.
        val more = start<Activity>(started(MoreOptionsScreen::class.java))
        // With no saved user the header shows the guest label, and tapping it opens login.
        compose.onNodeWithText(app.getString(R.string.guestLabel)).performClick()
        started(UserLoginScreen::class.java)
        for ((label, screen) in listOf(R.string.videosYouWatchedLabel to WatchedVideosListScreen::class.java,
                R.string.videosYouLikedLabel to LikedVideosScreen::class.java,
                R.string.yourWatchLaterVideosLabel to WatchLaterVideosScreen::class.java,
                R.string.downloads to DownloadsScreen::class.java)) {
            // Items lower in the list may sit off screen, so each is scrolled to first. Every tap
            // must start its own screen, checked in list order.
            compose.onNodeWithText(app.getString(label)).performScrollTo().performClick()
            started(screen)
        }

        // back from a login that stored the account
        more.pause()
        // Saving a user while the screen is paused acts like a login made elsewhere. On resume the
        // header must show the full name instead of the guest label.
        UserManager().saveUserAccount(User().apply { userID = 1; firstName = "Demo"; lastName = "User"; email = "demo@example.com" })
        more.resume()
        compose.onNodeWithText("Demo User").performClick()
        started(UserAccountScreen::class.java)
    }
}
