/*
 * Exercises the app's hooks into Firebase messaging, Cast, analytics and crash reporting under
 * Robolectric, finding each entry point the way its library does: the messaging service by an
 * intent query, the Cast options provider by manifest meta-data. Token handling is observed
 * through the default shared preferences and the harness's device records. Analytics and crash
 * output are read back from ShadowLog by tag. The token test depends on order: the harness is
 * installed, the device is put online and the fid is stored before the second token arrives.
 */
package com.elnevia.movies

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.elnevia.movies.standin.StandInHarness
import com.elnevia.movies.util.AnalyticsUtility
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Push token, Cast options, analytics and crash logging, each found as the libraries find them. */
@RunWith(RobolectricTestRunner::class)
class PlatformServicesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * single() requires exactly one matching service in the app's own package; Robolectric then
     * builds it and runs onCreate before any token is delivered.
     */
    @Test
    fun newPushTokenReplacesAnEarlierKeyOnly() {
        // Firebase delivers tokens to the app's service for MESSAGING_EVENT
        val name = context.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0
        ).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(name) as Class<FirebaseMessagingService>).create().get()

        // With no harness installed and no fid stored yet, a token leaves gcm.key unset.
        service.onNewToken("first-token")
        assertNull(prefs.getString("gcm.key", null))

        // the server learns the new token for the device
        val server = StandInHarness.install(context).apply { reset() }
        goOnline(context)
        // commit() writes synchronously, so onNewToken sees both keys.
        prefs.edit().putString("gcm.key", "old-token").putString("fid.key", "fid-1").commit()
        service.onNewToken("new-token")
        assertEquals("new-token", prefs.getString("gcm.key", null))
        // The device record under fid-1 holds the new token as gcm and the replaced one as oldGCM.
        assertEquals(listOf("new-token", "old-token"), server.devices["fid-1"]!!.let { d -> listOf("gcm", "oldGCM").map { d[it].asString } })
    }

    @Test
    fun castOptionsFromTheManifestsProvider() {
        // The Cast framework finds its OptionsProvider by this meta-data name, and the test builds
        // it the same way, by reflection.
        val meta = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val provider = Class.forName(meta.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")!!)
            .getDeclaredConstructor().newInstance() as OptionsProvider

        val options = provider.getCastOptions(context)

        assertEquals(context.getString(R.string.castAppID), options.receiverApplicationId)
        assertTrue(options.stopReceiverApplicationWhenEndingSession)
        val media = options.castMediaOptions!!
        // The library's expanded controller serves both as the controller screen and as the
        // notification's tap target.
        assertEquals(ExpandedControllerActivity::class.java.name, media.expandedControllerActivityClassName)
        assertEquals(ExpandedControllerActivity::class.java.name, media.notificationOptions!!.targetActivityClassName)
        assertNull(provider.getAdditionalSessionProviders(context))
    }

    @Test
    fun analyticsEventsAndErrorsReachTheStandInsLogs() {
        val analytics = AnalyticsUtility.getInstance(context)
        analytics.logEvent("stream_content", Bundle().apply { putString("content_id", "101") })
        // Because of single(), logEvent must write exactly one FirebaseAnalytics line, and that
        // line names the event and lists content_id=101.
        val event = ShadowLog.getLogsForTag("FirebaseAnalytics").single().msg
        assertTrue(event, event.startsWith("event stream_content") && "content_id=101" in event)

        // the push key goes with the report; a blank message adds no log line
        prefs.edit().putString("gcm.key", "push-key").commit()
        analytics.logError(IllegalStateException("boom"), "while syncing")
        analytics.logError(IllegalStateException("quiet"), "  ")
        val crash = ShadowLog.getLogsForTag("FirebaseCrashlytics")
        // Lines without a throwable are the plain messages; only "while syncing" is there, so the
        // blank message logs nothing.
        assertEquals(listOf("while syncing"), crash.filter { it.throwable == null }.map { it.msg })
        val reports = crash.filter { it.throwable != null }
        // Both exceptions are reported in call order, and the first report's line carries the
        // stored push key.
        assertEquals(listOf("boom", "quiet"), reports.map { it.throwable.message })
        assertTrue(reports[0].msg, "gcm.key=push-key" in reports[0].msg)
    }
}
