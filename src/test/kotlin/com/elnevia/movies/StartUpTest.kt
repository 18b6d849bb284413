/*
 * Drives the real start-up path under Robolectric: a launcher intent starts ElneViaSplashScreen,
 * which registers the device, loads the catalogue and opens MoviesListScreen. Meanwhile the test
 * watches the server's recorded requests and the intents started. freshDevice gives each test a
 * new server, and splash() fills the splash field so later checks can ask whether it is finishing.
 * Failures and app-version settings are placed on the server before the splash starts, so its
 * first requests meet them. The catalogue's age is set through pref_last_full_data_fetch_timestamp
 * to choose between reuse and a new fetch.
 */
package com.elnevia.movies

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.elnevia.movies.standin.StandInServer
import com.elnevia.movies.ui.MoviesListScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Start-up: from the launcher through the splash's steps to the movies dashboard, and the splash's branches. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app = ApplicationProvider.getApplicationContext<ElneViaApplication>()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = freshDevice(app)
    }

    /**
     * Actions in the order the server received them; requests without an action are dropped.
     */
    private fun actions() = server.requests.mapNotNull { it.action }

    /** Starts the splash from the launcher and waits for what it does next: the intent it starts, or null. */
    private fun splash(): Intent? = awaitNext(app, start<ElneViaSplashScreen>(launcherIntent(app)).get().also { splash = it })
    private lateinit var splash: ElneViaSplashScreen

    /**
     * peek waits without consuming; nextStartedActivity then removes the intent, so a later call
     * sees the next start.
     */
    private fun startedNext(): Intent? {
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * !! fails the test when no dialog was created, and isShowing fails it when the dialog was
     * already dismissed.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()!!.also { assertTrue(it.isShowing) }

    @Test
    fun launcherRegistersTheDeviceLoadsTheCatalogueAndOpensTheMoviesDashboard() {
        val dashboard = runToDashboard(app)!!.get()

        val device = server.devices.values.single()
        assertEquals(prefs.getString("fid.key", null), device["fid"].asString)
        assertEquals(prefs.getString("gcm.key", null), device["gcm"].asString)
        // take(2) checks only that registration came first and catalogue loading second.
        assertEquals(listOf("register-device", "initialize-app"), actions().take(2))
        assertEquals(listOf(2, 3), dashboard.categoriesState.value)
        assertEquals("Hollywood Latest", dashboard.moviesList.first().categoryTitle)

        // a relaunch the same day shows the same rows from the stored catalogue
        idleUntil(3) { false }
        val rows = dashboard.moviesList.map { it.compositeKey }
        finishAll()
        server.requests.clear()
        assertEquals(rows, runToDashboard(app)!!.get().moviesList.map { it.compositeKey })
        // No initialize-app on the second launch means the rows came from the stored catalogue.
        assertFalse("initialize-app" in actions())
    }

    @Test
    fun aCatalogueYoungerThanADayIsUsedAndAnOlderOneFetchedAgain() {
        assertNotNull(runToDashboard(app))
        val fetched = prefs.getLong("pref_last_full_data_fetch_timestamp", 0)
        server.requests.clear()

        // a later launch: the device is known, its visit is recorded, the day-old catalogue stands
        prefs.edit().putLong("pref_last_full_data_fetch_timestamp", fetched - 23 * HOUR).commit()
        // 23 hours is under a day: the splash only records the visit, with a single request that
        // carries the stored fid.
        assertEquals(MoviesListScreen::class.java.name, splash()!!.component!!.className)
        assertEquals(listOf("update-last-visited"), actions())
        assertEquals(prefs.getString("fid.key", null), server.requests.single().body!!["fid"].asString)

        server.requests.clear()
        // At 25 hours the catalogue is older than a day and is fetched again.
        prefs.edit().putLong("pref_last_full_data_fetch_timestamp", fetched - 25 * HOUR).commit()
        assertEquals(MoviesListScreen::class.java.name, splash()!!.component!!.className)
        assertTrue(actions().toString(), "initialize-app" in actions())
    }

    @Test
    fun aServerErrorOffersARetryThatCarriesOn() {
        // a failed registration closes the splash, and the next launch registers the device
        server.fail("register-device")
        // Started directly so the same instance can be checked for finishing after the failed
        // registration.
        splash = start<ElneViaSplashScreen>(launcherIntent(app)).get()
        assertTrue(idleUntil { splash.isFinishing })
        server.clearFailures()
        server.fail("initialize-app")
        // null because nothing is started while initialize-app fails; registration did succeed on
        // this second launch.
        assertNull(splash())
        assertEquals(prefs.getString("fid.key", null), server.devices.values.single()["fid"].asString)
        val retry = dialog()
        assertEquals("Initialization Error", shadowOf(retry).title)
        // After the first failed initialization the message ends "(1/3)", and the HTTP status
        // reaches a toast.
        assertTrue(shadowOf(retry).message.toString().endsWith("(1/3)"))
        assertEquals("HTTP error: 500", ShadowToast.getTextOfLatestToast())

        server.clearFailures()
        // With failures cleared, the positive button retries and the splash goes on to the
        // dashboard.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MoviesListScreen::class.java.name, startedNext()?.component?.className)
    }

    @Test
    fun aMinimumVersionAboveTheAppsOwnStopsAtTheMandatoryUpdate() {
        settings("criticalAppVersion", "2")
        assertNull(splash())
        val update = dialog()
        assertEquals(app.getString(R.string.updateRequiredTitle), shadowOf(update).title)
        assertEquals("Please update to continue.", shadowOf(update).message)
        // The mandatory update dialog can't be dismissed; its negative button closes the splash
        // and starts nothing.
        assertFalse(shadowOf(update).isCancelable)
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(idleUntil { splash.isFinishing })
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aNewerOptionalVersionAsksAndThenGoesOn() {
        settings("latestAppVersion", "2")
        assertNull(splash())
        val update = dialog()
        assertEquals(app.getString(R.string.updateAvailableTitle), shadowOf(update).title)
        // For an optional update, the negative button lets start-up continue to the dashboard.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(MoviesListScreen::class.java.name, startedNext()?.component?.className)
    }

    /**
     * Edits the catalogue's appSettings before the splash asks for it.
     */
    private fun settings(key: String, value: String) =
        server.catalogue.getAsJsonObject("appSettings").addProperty(key, value)

    /**
     * One hour in milliseconds, matching the stored fetch timestamp's arithmetic.
     */
    private companion object { const val HOUR = 3_600_000L }
}
