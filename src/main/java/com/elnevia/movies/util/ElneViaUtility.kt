/*
 * Collects stateless helpers in a companion object; the private constructor keeps the class from
 * being instantiated, so every call goes through the companion. The dialog helpers first check
 * that the given Context is a live Activity before building a framework AlertDialog. Both update
 * dialogs route their Update Now button through openPlayStoreOrUrl, which opens a given URL, the
 * Play Store app or the store's web page. The other helpers each stand alone: network checks
 * through ConnectivityManager, reading the installed version code, a media3 HTTP data source
 * factory, unwrapping a JSON reply envelope with Gson, opening the Realm database, a
 * picture-in-picture permission check, and formatting of durations, pixel sizes, file names and
 * IDs.
 */
package com.elnevia.movies.util

import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.widget.Toast

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog as ComposeAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource

import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.R
import com.elnevia.movies.entities.CategoriesAndGenresList
import com.elnevia.movies.entities.ContentCategory
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.ContentServer
import com.elnevia.movies.entities.DownloadState
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.entities.LikedContent
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.entities.Series
import com.elnevia.movies.entities.SubCategory
import com.elnevia.movies.entities.User
import com.elnevia.movies.entities.WatchLaterEntry
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.ui.theme.Poppins
import com.elnevia.movies.ui.theme.PopupBackgroundColor
import com.elnevia.movies.ui.theme.PopupTextColor
import com.elnevia.movies.ui.theme.ElneViaRed
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import org.mongodb.kbson.ObjectId

import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.random.Random
import kotlin.text.Regex

/**
 * General utility methods used by the app
 */
class ElneViaUtility private constructor() {

    companion object {

        /**
         * Compose confirmation dialog whose visibility lives in remembered state, so once it is
         * closed it stays hidden while this call site remains in the composition; to show it
         * again, the caller must leave and re-enter that part of the composition.
         */
        @JvmStatic
        @Composable
        fun Confirm(msg: String, title: String, ctx: Context, yesListener: () -> Unit, noListener: () -> Unit) {
            // Starts visible on first composition, and remember keeps the false set by the buttons
            // across recompositions.
            var showDialog by remember {mutableStateOf(true)}
            if (showDialog) {
                // Tapping outside or pressing back only hides the dialog through onDismissRequest
                // and calls neither listener.
                ComposeAlertDialog(title = {
                    Text(title, fontFamily = Poppins)
                }, text = {
                    Text(msg, fontFamily = Poppins)
                }, containerColor = PopupBackgroundColor, iconContentColor = ElneViaRed,
                    textContentColor = PopupTextColor,
                    confirmButton = {
                        Button(onClick = {
                            showDialog = false
                            yesListener.invoke()
                        } ) {
                            Text("Confirm")
                        }
                    }, dismissButton = {
                        Button(onClick = {
                            showDialog = false
                            noListener.invoke()
                        } ) {
                            Text("Cancel")
                        }
                    }, modifier = Modifier.padding(start = 20.dp, end = 20.dp), onDismissRequest = {
                        showDialog = false
                    }
                )
            }
        }

        /**
         * Shows a framework dialog whose OK and Cancel buttons each call their listener;
         * cancelling with back or an outside tap calls neither, and so does the early return
         * below, so callers cannot count on one listener always firing.
         */
        @JvmStatic
        fun showConfirmDialog(context: Context, msg: String, title: String, yesListener: () -> Unit, noListener: () -> Unit) {
            if (context !is Activity || context.isFinishing || context.isDestroyed) {
                Log.w("ElneViaUtility", "Attempted to show confirm dialog on a finished or destroyed Activity. Title: $title")
                return
            }
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK") { _, _ -> yesListener() }
                .setNegativeButton("Cancel") { _, _ -> noListener() }
                .show()
        }

        @JvmStatic
        fun showMandatoryUpdateDialog(context: Context, msg: String, title: String, updateUrl: String? = null) {
            // After this guard, context is smart-cast to Activity, which the finish() calls in the
            // button handlers need.
            if (context !is Activity || context.isFinishing || context.isDestroyed) {
                Log.w("ElneViaUtility", "Attempted to show mandatory update dialog on a finished or destroyed Activity.")
                // A plain Context still gets the message as a Toast, while a finishing or
                // destroyed Activity only gets the log line.
                if (context !is Activity) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                }
                return
            }
            // The dialog cannot be cancelled by back or outside taps, and both buttons end the
            // Activity, so the user must pick one of the two.
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Update Now") { _, _ ->
                    openPlayStoreOrUrl(context, updateUrl)
                    // Finishing right after startActivity closes this screen while the store or
                    // browser opens.
                    context.finish()
                }
                .setNegativeButton("Exit App") { _, _ ->
                    context.finish()
                }
                .show()
        }

        /**
         * Unlike the mandatory dialog, every way out goes on: Update Now, Later, and cancelling by
         * back or an outside tap each call onContinue, and a dead or non-Activity Context calls it
         * at once without a dialog.
         */
        @JvmStatic
        fun showOptionalUpdateDialog(context: Context, msg: String, title: String, onContinue: () -> Unit, updateUrl: String? = null) {
            if (context !is Activity || context.isFinishing || context.isDestroyed) {
                Log.w("ElneViaUtility", "Attempted to show optional update dialog on a finished or destroyed Activity. Continuing automatically.")
                onContinue()
                return
            }
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("Update Now") { _, _ ->
                    openPlayStoreOrUrl(context, updateUrl)
                    // onContinue runs even after the store was launched, so the caller's flow goes
                    // on whether or not the user actually updates.
                    onContinue()
                }
                .setNegativeButton("Later") { _, _ -> onContinue() }
                .setOnCancelListener { onContinue() }
                .show()
        }

        /**
         * Opens url when it is non-blank; otherwise targets this app's own package on the Play
         * Store.
         */
        @JvmStatic
        fun openPlayStoreOrUrl(context: Context, url: String? = null) {
            val finalUrl = url
            try {
                val intent: Intent
                if (!finalUrl.isNullOrBlank()) {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                } else {
                    val appPackageName = context.packageName
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        // The store package is only probed here; if it is not installed, the same
                        // intent is pointed at the store's web page so a browser can handle it,
                        // keeping the flags set above.
                        context.packageManager.getPackageInfo("com.android.vending", 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    }
                }
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // ActivityNotFoundException means no installed app accepts the intent; it is
                // reported and swallowed, so the dialogs' finish() and onContinue steps after this
                // call still run.
                Toast.makeText(context, "Could not open app store or URL.", Toast.LENGTH_SHORT).show()
                Log.e("ElneViaUtility", "Failed to open Play Store/URL", e)
            } catch (e: Exception) {
                 // Any other exception is also swallowed after a generic toast and a log line.
                 Toast.makeText(context, "An error occurred.", Toast.LENGTH_SHORT).show()
                 Log.e("ElneViaUtility", "Error opening Play Store/URL", e)
            }
        }

        /**
         * Uses the flag-object overload on API 33 and later and longVersionCode on API 28 and
         * later; the returned -1 on a failed lookup is lower than any real version code, so a
         * comparison against a required version sees it as older.
         */
        @JvmStatic
        fun getCurrentAppVersionCode(context: Context): Long {
            try {
                val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo(context.packageName, 0)
                }
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("ElneViaUtility", "Could not get package info", e)
                return -1L
            }
        }


        /**
         * Treats the device as online only when the active network both claims INTERNET and has
         * been VALIDATED by the system's connectivity check, so a captive portal or a link without
         * upstream access returns false.
         */
        @JvmStatic
        fun isInternetAvailable(ctx: Context): Boolean {
            val conMgr = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network returns false through the elvis before capabilities are queried;
            // capabilities can still be null if the network drops in between.
            val nc = conMgr.getNetworkCapabilities(conMgr.activeNetwork ?: return false)
            if (nc == null) {
                return false
            }
            return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }

        /**
         * Method to check for active network connections
         */
        @Suppress("DEPRECATION")
        @JvmStatic
        fun isActiveConnectionAvailable(ctx: Context): Boolean {
            // Built on the deprecated NetworkInfo API, so it reports a connected link without the
            // validation that isInternetAvailable adds; true here does not prove that requests
            // will succeed.
            val conMgr = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = conMgr.activeNetworkInfo;
            if (netInfo == null) {
                return false;
            } else {
                return netInfo.isAvailable && netInfo.isConnected;
            }
        }
        /**
         * Default factory for producing media requests
         */
        @JvmStatic
        fun defaultPlayerFactory(): DataSource.Factory {
            // Every request from sources made by this factory sends this header by default.
            val defaultRequestProperties = hashMapOf(
                "Accept-Encoding" to "gzip"
            )
            // Both timeouts are 60000 ms, that is 60 seconds, and cross-protocol redirects let an
            // http URL redirect to https or back, which DefaultHttpDataSource refuses unless
            // enabled.
            return DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(defaultRequestProperties)
                .setConnectTimeoutMs(60000)
                .setAllowCrossProtocolRedirects(true)
                .setReadTimeoutMs(60000)
                .setUserAgent("ElneVia-Android-Client");
        }

        /**
         * Unwraps a reply envelope: the bytes must hold a JSON object with no error key and
         * response equal to OK, and the whole map is returned so callers read their own keys from
         * it. For example {"response":"OK","items":[]} is returned as is, while
         * {"response":"OK","error":"Not found"} throws with message Not found, because the error
         * key is checked first.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        @Throws(Exception::class)
        fun parseBasicResponse(response : ByteArray) : LinkedTreeMap<*, *> {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            val str = String(response)
            if (str.trim().isEmpty() == true) {
                throw Exception("Empty response")
            }
            // The full body is logged at info level before any check runs.
            Log.i("ElneVia.ElneViaUtility.parseBasicResponse", "Got response ${str}")
            // Gson parses into LinkedTreeMap, which keeps key order; JSON numbers inside come back
            // as Double.
            val data = GsonBuilder().serializeNulls().create().fromJson(str, LinkedTreeMap::class.java) as LinkedTreeMap<String, Any>
            if (data.containsKey("error")) {
                throw Exception(data["error"] as String)
            }

            if (!data.containsKey("response")) {
                throw Exception("Missing response node in json response")
            }

            // Only the exact, case-sensitive string OK passes; values such as ok or FAILED throw
            // with the value in the message.
            when(data["response"] as String) {
                "OK" -> return data
                else -> throw Exception("Invalid response value ${data["response"]}")
            }
        }


        fun setupDefaultCertificateTrust(ctx: Context) {
        }

        /**
         * Each call opens a new Realm instance through Realm.open, which the caller should close
         * when done. Adding, removing or changing a class in this set needs the schema version
         * raised and a matching step in ElneViaRealmMigration, which Realm runs when the file on
         * disk holds an older version.
         */
        @JvmStatic
        fun defaultRealm() : Realm {
            val config = RealmConfiguration.Builder(
                setOf(
                    ContentCategory::class, Movie::class, Series::class, Episode::class,
                    CategoriesAndGenresList::class, ContentServer::class, SubCategory::class,
                    ContentResolution::class, DownloadState::class,
                    LikedContent::class, WatchLaterEntry::class, WatchRecord::class, User::class
                )
            )
            .migration(ElneViaRealmMigration())
            .schemaVersion(8L).name("elnevia.realm").build()
            return Realm.open(config)
        }

        /**
         * Returns the throwable's message unless it is null, empty or whitespace only; a message
         * of two spaces yields Unspecified Error.
         */
        fun errorMessage(error: Throwable) : String {
            if (!error.message.isNullOrEmpty() && error.message!!.trim().isEmpty() != true) {
                return error.message!!
            }
            return "Unspecified Error"
        }

        /**
         * Formats as HH:MM:SS, dropping the hour part when it is zero: 3725000 ms is 1 h, 2 min, 5
         * s and gives 01:02:05, while 65000 ms gives 01:05. Hours wrap at 24, so 25 hours prints
         * as 01:00:00.
         */
        @JvmStatic
        fun getDurationString(millis: Long) : String {
            val items = ArrayList<String>()
            // Integer division drops leftover milliseconds, so 1999 ms counts as 1 second.
            val seconds = (millis / 1000).toInt() % 60
            val minutes = (millis / (1000 * 60) % 60).toInt()
            val hours = (millis / (1000 * 60 * 60) % 24).toInt()
            if (hours > 0) {
                items.add(String.format(Locale.US, "%02d", hours))
            }
            items.add(String.format(Locale.US, "%02d", minutes))
            items.add(String.format(Locale.US, "%02d", seconds))
            return TextUtils.join(":", items)
        }

        /**
         * Spells out the duration in words without seconds: 5400000 ms gives 1 hours 30 minutes,
         * anything under a minute gives 0 minutes, and hours wrap at 24 as in getDurationString.
         */
        @JvmStatic
        fun getDurationString2(millis: Long) : String {
            val items = ArrayList<String>()
            val minutes = (millis / (1000 * 60) % 60).toInt()
            val hours = (millis / (1000 * 60 * 60) % 24).toInt()
            if (hours > 0) {
                items.add(String.format(Locale.US, "%d hours", hours))
            }
            items.add(String.format(Locale.US, "%d minutes", minutes))
            return TextUtils.join(" ", items)
        }

        /**
         * Checks whether the device supports picture-in-picture and the app is allowed to use it
         */

        @JvmStatic
        fun isPIPModeAvailable(ctx: Context): Boolean {
            // The hardware feature check comes first, so devices without picture-in-picture skip
            // the app-ops lookup.
            val supportsPIP = ctx.packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE
            )
            if (!supportsPIP) {
                return false;
            }

            // The app op tracks the per-app picture-in-picture permission; only MODE_ALLOWED
            // counts, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false. API 29 and
            // later use unsafeCheckOpNoThrow because checkOpNoThrow is deprecated there.
            val appOpsManager = ctx.getSystemService(AppOpsManager::class.java)!!
            val mode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) appOpsManager.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    ctx.applicationInfo.uid,
                    ctx.packageName
                ) else appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    ctx.applicationInfo.uid,
                    ctx.packageName
                )
            val supportsPip = mode == AppOpsManager.MODE_ALLOWED
            return supportsPip
        }

        /**
         * Fills every pixel with one fixed colour through setPixel, one call per pixel, so a 100
         * by 50 bitmap takes 5000 calls; width and height must be positive, as Bitmap.createBitmap
         * rejects zero or negative sizes.
         */
        @JvmStatic
        fun createTransparentBitmap(width: Int, height: Int) : Bitmap {
            // ARGB_8888 stores a full alpha channel, four bytes per pixel.
            val bmpTransparent = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val color = Color.parseColor("#7f5B507A")
            for (y in 0 until height) {
                for (x in 0 until width) {
                    bmpTransparent.setPixel(x, y, color)
                }
            }
            return bmpTransparent
        }

        /**
         * Replaces each of : \ / * ? | < > with an underscore, one for one, so the length is kept:
         * a/b:c? becomes a_b_c_.
         */
        fun sanitizeFileName(input: String): String {
            return input.replace(Regex("[:\\\\/*?|<>]"), "_")
        }

        /**
         * Returns the hex text of an ObjectId built from a random long drawn between fixed bounds,
         * passed through Date and back to its millisecond value.
         */
        @JvmStatic
        fun uniqueID() : String {
            return ObjectId(Date(Random.nextLong(-9223372005318775808L, 9223372005318775807L)).time).toHexString()
        }

        /**
         * Converts a pixel value to dp, using the context's display density or the system's one
         */
        fun pxToDp(px: Float, context: Context?): Float {
            // A null Context, or one without resources, falls back to the system-wide display
            // metrics from Resources.getSystem().
            val displayMetrics = context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
            val dpi = displayMetrics.densityDpi

            // DENSITY_DEFAULT is 160, so at densityDpi 320 the divisor is 2 and 100 px becomes 50
            // dp.
            return px / (dpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        /**
         * Displays an error message to the user via Toast and logs it both locally
         * and to the remote analytics utility.
         *
         * @param context The context to use for showing the toast and initializing AnalyticsUtility.
         * @param tag A tag to associate with the error, typically the calling class/method.
         * @param error The Throwable that occurred.
         */
        @JvmStatic
        fun handleNonFatalError(context: Context, tag: String, error: Throwable) {
            // Attempt to get a user-friendly message from the throwable,
            // otherwise use a generic string resource.
            val message = error.message ?: context.getString(R.string.genericErrorLabel)

            // Log to remote analytics utility
            AnalyticsUtility.getInstance(context).logError(error, message)

            // Show a toast for immediate feedback to the user
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()

            // Log locally for debugging (e.g., via Logcat)
            Log.e(tag, "Error: $message", error)
        }
    }
}
