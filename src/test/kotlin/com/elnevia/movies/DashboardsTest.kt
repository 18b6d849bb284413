package com.elnevia.movies

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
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
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.ui.MovieDetailsScreen
import com.elnevia.movies.ui.MoviesListScreen
import com.elnevia.movies.ui.SubCategoryMoviesScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J2 movies dashboard: reached from the app's start, used by touch. */
@RunWith(RobolectricTestRunner::class)
class DashboardsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<ElneViaApplication>()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = freshDevice(app)
        composeClock = { compose.mainClock.advanceTimeBy(it) }
    }

    @After
    fun tearDown() {
        finishAll()
        composeClock = null
    }

    private fun dashboard() = runToDashboard(app)!!

    /** The intent the app started last, checked to be for [screen]. */
    private fun started(screen: Class<out Activity>): Intent {
        until("${screen.simpleName} started") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }
    }

    private fun until(what: String, done: () -> Boolean) = assertTrue(what, idleUntil(done = done))

    /** The dashboard's vertical list of rows. */
    private fun list() = compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** A teaser, found by its image's description once the image has come (a loading image has none). */
    private fun teaser(name: String) = compose.onAllNodesWithContentDescription(name).also { nodes ->
        until("$name's image") { nodes.fetchSemanticsNodes().isNotEmpty() }
    }.onFirst()

    @Test
    fun pullToRefreshReloadsTheServersCatalogue() {
        val screen = dashboard().get()
        subCategory("movies", 5).addProperty("subCategoryName", "Hollywood This Week")
        list().performTouchInput { swipeDown() }
        until("the renamed row") { shown("Hollywood This Week") }
        assertEquals(2, server.requests("initialize-app").size)
        assertEquals("Hollywood This Week", screen.moviesList.first().categoryTitle)
    }

    @Test
    fun continueWatchingRowShowsMoviesWithWatchRecords() {
        // as the player saves them: 109 half seen, 106 finished
        WatchRecordManager().saveWatchRecord(WatchRecord().apply { movieID = 109; watchDate = 2; totalContentDuration = 7_020_000; watchPosition = 1_800_000 })
        WatchRecordManager().saveWatchRecord(WatchRecord().apply { movieID = 106; watchDate = 3; totalContentDuration = 6_720_000; watchPosition = 6_720_000; completed = true })
        val screen = dashboard().get()
        compose.onNodeWithText(app.getString(R.string.continueWatchingLabel)).assertExists()
        assertEquals(listOf(109), screen.continueWatchingItem.value!!.movies.map { it.movieID })
    }

    @Test
    @Config(qualifiers = "h900dp") // the slot after the second row in sight unscrolled (scrolling to it, the rule's idling never ended)
    fun bannerSlotGetsTheScriptTheServerSent() {
        val script = "<script>showBanner('catg')</script>"
        server.catalogue.getAsJsonObject("appSettings").addProperty("catgBannerAd", script)
        val screen = dashboard().get()
        assertTrue("a banner", idleUntil { webViews(screen.window.decorView).isNotEmpty() })
        assertTrue(shadowOf(webViews(screen.window.decorView).single()).lastLoadDataWithBaseURL.data.contains(script))
    }

    @Test
    fun longPressShowsTheSheetTapOpensDetailsViewAllOpensTheSubCategory() {
        dashboard()
        teaser("Iron Harbor").performTouchInput { longClick() }
        until("the movie's sheet") { shown("A harbor pilot uncovers a smuggling ring during a winter storm.") }
        compose.onNodeWithContentDescription("Close Details").performClick()
        until("the sheet closed") { !shown("A harbor pilot uncovers a smuggling ring during a winter storm.") }

        teaser("Iron Harbor").performClick()
        assertEquals(105, started(MovieDetailsScreen::class.java).getIntExtra("movie.id", 0))
        compose.onAllNodesWithText("View All").onFirst().performClick()
        val subCategory = started(SubCategoryMoviesScreen::class.java)
        assertEquals(5 to "Hollywood Latest", subCategory.getIntExtra("subcategory.id", 0) to subCategory.getStringExtra("subcategory.name"))
    }

    private fun subCategory(kind: String, id: Int) = server.catalogue.getAsJsonObject("subCategories").getAsJsonArray(kind)
        .map { it.asJsonObject }.first { it["subCategoryID"].asInt == id }

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
