/*
 * Splash activity that shows an animated title and spinner while it runs a start-up chain, then
 * opens MoviesListScreen. The chain checks Play Services, asks for notification permission on
 * Android 13 and later, gets the Firebase installation ID and messaging token, registers the
 * device with the server, loads or refreshes app data, and applies an app-version gate. Each step
 * starts the next one directly, from a task listener or from a dialog button. Default
 * SharedPreferences hold the shared state: "gcm.key" and "fid.key" decide whether registration is
 * skipped, and the version keys drive the update gate.
 */
package com.elnevia.movies

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.elnevia.movies.managers.CategoriesAndGenresManager
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.ui.MoviesListScreen
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaTheme
import com.elnevia.movies.ui.theme.ElneViaWhite
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.AppInitializer
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class ElneViaSplashScreen : ComponentActivity() {

    /**
     * Builds the Logcat tag by appending the given name to a fixed prefix. For example,
     * TAG("updateLastVisited") gives "ElneVia.ElneViaSplashScreen.updateLastVisited".
     */
    private fun TAG(methodName: String): String {
        return "ElneVia.ElneViaSplashScreen.$methodName"
    }

    /**
     * Registered as a field initializer because the Activity Result API needs the launcher to
     * exist before the activity reaches STARTED. The grant result is ignored, so Firebase setup
     * continues whether the user allows or denies notifications.
     */
    private val requestPermissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ ->
        initializeFireBase()
    }

    /**
     * Attached to the IO coroutines launched below. It passes uncaught throwables to
     * handleNonFatalError, which logs, reports and shows a toast but does not finish the activity.
     * If that handler throws, it falls back to a direct analytics call, and if that also fails,
     * only Logcat remains. registerDevice and updateLastVisited catch Exception themselves, so
     * this mostly sees failures from checkAppInitialization.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG("coroutineExceptionHandler"), "Caught exception in coroutine", throwable)
        try {
            handleNonFatalError("ElneViaSplashScreen.coroutineExceptionHandler", throwable)
        } catch (e: Exception) {
            Log.e(TAG("coroutineExceptionHandler"), "Exception in exception handler!", e)
            try {
                AnalyticsUtility.getInstance(this).logError(
                    throwable,
                    throwable.message ?: "Unknown"
                )
            } catch (e2: Exception) {
                Log.e(TAG("coroutineExceptionHandler"), "Failed to log to analytics", e2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ElneViaTheme { Render() } }
    }

    /**
     * Runs on every resume, including the first start. Before the first successful registration,
     * "fid.key" is still missing and the update returns without calling the server.
     */
    override fun onResume() {
        super.onResume()
        updateLastVisited()
    }

    /**
     * Both LaunchedEffect blocks are keyed on the constant true. Each one runs once when Render
     * enters composition and is not restarted on recomposition.
     */
    @Composable
    fun Render() {
        // The Animatables are remembered so their values survive recomposition. Both start at 0,
        // so the title is invisible and scaled to nothing until the first effect runs.
        val scale = remember { androidx.compose.animation.core.Animatable(0f) }
        val alpha = remember { androidx.compose.animation.core.Animatable(0f) }

        // animateTo suspends until it finishes, so the scale runs for 800 ms first and the fade
        // runs 800 ms after it, about 1600 ms in total. The lambda easing { it } returns its input
        // unchanged, which is linear timing.
        LaunchedEffect(true) {
            scale.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 800,
                    easing = { it }
                )
            )
            // The spinner below reads the same alpha value, so it fades in together with the
            // title.
            alpha.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 800, easing = LinearEasing)
            )
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ElneViaBlack),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = getString(R.string.app_name),
                    modifier = Modifier
                        .scale(scale.value)
                        .alpha(alpha.value),
                    color = ElneViaRed,
                    fontSize = 48.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineLarge
                )

                CircularProgressIndicator(
                    modifier = Modifier.alpha(alpha.value),
                    color = ElneViaWhite
                )
            }
        }

        // Runs at the same time as the animation effect. After 500 ms the start-up chain begins,
        // while the title is still scaling, because 500 is less than the 800 ms scale duration.
        LaunchedEffect(true) {
            delay(500)
            initializePlayServices()
        }
    }

    private fun initializePlayServices() {
        val googleApi = GoogleApiAvailabilityLight.getInstance()
        val resultCode = googleApi.isGooglePlayServicesAvailable(this)

        // There are three outcomes. Success moves on to the permission check. A user-resolvable
        // error shows a dialog. Any other error shows a toast and closes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApi.isUserResolvableError(resultCode)) {
                val errorMsg = googleApi.getErrorString(resultCode)
                // Both buttons end in finish(). After resolving Play Services through the
                // resolution screen, the user has to launch the app again to rerun the chain.
                ElneViaUtility.showConfirmDialog(
                    this,
                    errorMsg,
                    getString(R.string.genericErrorLabel),
                    yesListener = {
                        val resolutionIntent = googleApi.getErrorResolutionIntent(
                            this@ElneViaSplashScreen,
                            resultCode,
                            null
                        )
                        if (resolutionIntent != null) {
                            startActivity(resolutionIntent)
                            finish()
                        } else {
                            Toast.makeText(
                                this@ElneViaSplashScreen,
                                "Could not resolve Play Services error. Please try again later.",
                                Toast.LENGTH_LONG
                            ).show()
                            finish()
                        }
                    },
                    noListener = { finish() }
                )
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.playServicesNotAvailableError),
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
        } else {
            checkAppPermissions()
        }
    }

    private fun checkAppPermissions() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // go straight to Firebase setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The branch order matters: a granted permission proceeds at once, a case that needs a
            // rationale shows an explanation first, and anything else requests the permission
            // directly. Every branch reaches initializeFireBase, either now, through the launcher
            // callback, or through a dialog button.
            when {
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    initializeFireBase()
                }
                ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) -> {
                    showPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                }
                else -> {
                    requestPermissionsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        } else {
            initializeFireBase()
        }
    }

    /**
     * If the user declines this dialog, the chain skips the request and continues with Firebase
     * setup without the permission.
     */
    private fun showPermissionRationale(permission: String) {
        ElneViaUtility.showConfirmDialog(
            this,
            getString(R.string.pleaseGrantNecessaryPermissionsLabel),
            getString(R.string.permissionsRequiredLabel),
            yesListener = {
                requestPermissionsLauncher.launch(permission)
            },
            noListener = {
                initializeFireBase()
            }
        )
    }

    private fun initializeFireBase() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val cachedGcmKey = prefs.getString("gcm.key", null)
        val cachedFid = prefs.getString("fid.key", null)

        // Registration is skipped only when both keys are stored. "fid.key" is written only after
        // the server accepts a registration, so a device that has never registered always takes
        // the path below.
        if (cachedGcmKey != null && cachedFid != null) {
            Log.i(TAG("ElneViaSplashScreen.initializeFireBase"), "Both GCM and FID present, skipping registration.")
            checkAppInitialization()
            return
        }

        // The installation ID is fetched again on every run that reaches this point, even when the
        // GCM key is already cached.
        val fiManager = FirebaseInstallations.getInstance()
        fiManager.id.addOnCompleteListener { fidTask ->
            if (!fidTask.isSuccessful) {
                // A failure to get the installation ID is fatal: handleError shows a toast and
                // closes the splash.
                handleError(Exception(getString(R.string.fidTokenErrorLabel)))
                return@addOnCompleteListener
            }

            val fiReference = fidTask.result
            // The GCM key is written to preferences as soon as it arrives; the FID only once the
            // server has taken the registration, so a failed one runs again at the next launch.
            Log.i(TAG("ElneViaSplashScreen.initializeFireBase"), "Got FID: $fiReference")

            // Here an empty stored key counts as missing, unlike the plain null check above, so an
            // empty value triggers a fresh token request. Example: the GCM key is cached but the
            // FID is not because the last registration failed; the cached key is reused with the
            // new FID.
            if (cachedGcmKey.isNullOrEmpty()) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { gcmTask ->
                    if (!gcmTask.isSuccessful) {
                        handleError(Exception(getString(R.string.gcmTokenErrorLabel)))
                        return@addOnCompleteListener
                    }

                    val mGCMReference = gcmTask.result
                    // Saved before registration, so a later registration failure still leaves the
                    // token cached for the next launch.
                    prefs.edit { putString("gcm.key", mGCMReference) }
                    Log.i(TAG("ElneViaSplashScreen.initializeFireBase"), "Got GCM token")
                    registerDevice(mGCMReference ?: "", fiReference)
                }
            } else {
                // cachedGcmKey is smart-cast to non-null here, because isNullOrEmpty returned
                // false.
                registerDevice(cachedGcmKey, fiReference)
            }
        }
    }

    private fun registerDevice(gcmKey: String, fid: String) {
        lifecycleScope.launch(Dispatchers.IO + coroutineExceptionHandler) {
            try {
                // Gson writes osVersion as a JSON number and the other values as strings.
                val deviceData = mapOf(
                    "deviceOS" to "ANDROID",
                    "osVersion" to Build.VERSION.SDK_INT,
                    "deviceBrand" to Build.BRAND,
                    "deviceManufacturer" to Build.MANUFACTURER,
                    "deviceModel" to Build.MODEL,
                    "action" to "register-device",
                    "gcm" to gcmKey,
                    "fid" to fid
                )

                val gson = Gson()
                val jsonString = gson.toJson(deviceData)

                val requestBody = jsonString.toRequestBody("application/json".toMediaType())
                val response = ApiClient.apiService.registerDevice(requestBody)

                if (response.isSuccessful) {
                    // The body is read once as a string and handed over as bytes. A missing body
                    // becomes an empty array rather than null.
                    val responseBody = response.body()?.string()
                    ElneViaUtility.parseBasicResponse(
                        responseBody?.toByteArray() ?: ByteArray(0)
                    )
                    Log.i(TAG("ElneViaSplashScreen.registerDeviceWithRetrofit"), "Device registration successful")
                    // Written only after a successful response. This is what lets both the next
                    // launch and updateLastVisited treat the device as registered.
                    PreferenceManager.getDefaultSharedPreferences(this@ElneViaSplashScreen).edit { putString("fid.key", fid) }

                    // Switches to the main thread before continuing the chain, the same way the
                    // error branches do before calling handleError.
                    withContext(Dispatchers.Main) {
                        checkAppInitialization()
                    }
                } else {
                    // A non-2xx response is fatal. The error body text goes into the toast message
                    // and the activity closes.
                    val errorBody = response.errorBody()?.string()
                    withContext(Dispatchers.Main) {
                        handleError(Exception("Device registration failed: $errorBody"))
                    }
                }
            } catch (e: Exception) {
                // Any exception from building the request, the network call or parsing ends
                // start-up through handleError.
                withContext(Dispatchers.Main) {
                    handleError(e)
                }
            }
        }
    }

    fun checkAppInitialization() {
        lifecycleScope.launch(Dispatchers.IO + coroutineExceptionHandler) {
            // Both managers load on the IO dispatcher. The dashboard list is fetched but not used
            // here; only the categories list decides whether local data exists.
            val movieManager = MovieManager(this@ElneViaSplashScreen)
            val categoriesAndGenresManager =
                CategoriesAndGenresManager(this@ElneViaSplashScreen)
            movieManager.getDashboardMoviesList()
            val categoriesAndGenresList =
                categoriesAndGenresManager.getCategoriesAndGenresList()

            withContext(Dispatchers.Main) {
                val appInitializer = AppInitializer(lifecycleScope)
                val hasLocalData = categoriesAndGenresList != null
                val shouldFetchFreshData =
                    appInitializer.shouldFetchFreshData(this@ElneViaSplashScreen)

                // Cached categories plus no need for fresh data skips the network entirely and
                // goes straight to the version gate.
                if (hasLocalData && !shouldFetchFreshData) {
                    Log.i(TAG("checkAppInitialization"), "Using cached data. Skipping network fetch.")
                    checkAppVersionAndProceed()
                    return@withContext
                }

                // This local function retries itself. attemptNumber counts network attempts
                // already made, and it is captured by the dialog and error callbacks below.
                fun attemptInitialization(attemptNumber: Int = 0, maxRetries: Int = 3) {
                    // When offline, cached data lets start-up continue with stale content. Without
                    // it, the retry dialog calls again with the same attemptNumber, so offline
                    // retries do not count against maxRetries.
                    if (!ElneViaUtility.isInternetAvailable(this@ElneViaSplashScreen)) {
                        if (hasLocalData) {
                            Log.w(TAG("checkAppInitialization"), "No internet, but using cached data to proceed.")
                            checkAppVersionAndProceed()
                        } else {
                            showRetryDialog(
                                getString(R.string.noInternetError),
                                getString(R.string.networkErrorLabel),
                                action = { attemptInitialization(attemptNumber, maxRetries) },
                                notNowAction = { handleError(Exception("No internet connection")) }
                            )
                        }
                        return
                    }

                    // Example with maxRetries 3: the first call passes 0, so currentAttempt is 1.
                    // Each failure retries with the current count, so the third failure reaches
                    // handleInitializationError with 3 of 3 and becomes fatal. That makes at most
                    // three network attempts.
                    val currentAttempt = attemptNumber + 1
                    Log.i(TAG("checkAppInitialization"), "Fetching fresh data. Attempt $currentAttempt. Has local data: $hasLocalData, Should fetch: $shouldFetchFreshData")

                    appInitializer.initializeApp(
                        this@ElneViaSplashScreen,
                        // initializeApp calls back on an IO thread; the dialogs need the main one.
                        onSuccess = {
                            runOnUiThread { checkAppVersionAndProceed() }
                        },
                        onError = { error ->
                            runOnUiThread {
                                handleInitializationError(error, currentAttempt, maxRetries) {
                                    attemptInitialization(currentAttempt, maxRetries)
                                }
                            }
                        }
                    )
                }

                attemptInitialization()
            }
        }
    }

    /**
     * Errors here are only logged. This request never changes the start-up chain.
     */
    private fun updateLastVisited() {
        lifecycleScope.launch(Dispatchers.IO + coroutineExceptionHandler) {
            try {
                val prefs = PreferenceManager.getDefaultSharedPreferences(this@ElneViaSplashScreen)
                val fid = prefs.getString("fid.key", null)

                if (fid.isNullOrEmpty()) {
                    Log.i(TAG("updateLastVisited"), "FID not yet available, skipping update.")
                    return@launch
                }

                val requestData = mapOf(
                    "action" to "update-last-visited",
                    "fid" to fid
                )

                val gson = Gson()
                val jsonString = gson.toJson(requestData)
                val requestBody = jsonString.toRequestBody("application/json".toMediaType())

                val response = ApiClient.apiService.updateLastVisited(requestBody)

                if (response.isSuccessful) {
                    Log.i(TAG("updateLastVisited"), "Last visited updated successfully")
                } else {
                    val errorBody = response.errorBody()
                    Log.w(TAG("updateLastVisited"), "Failed to update last visited: ${errorBody?.string()}")
                }
            } catch (e: Exception) {
                Log.e(TAG("updateLastVisited"), "Error updating last visited", e)
            }
        }
    }

    /**
     * Reads version thresholds that this activity never writes. Without them, the defaults fall
     * through to proceedToApp.
     */
    fun checkAppVersionAndProceed() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val currentVersionCode = ElneViaUtility.getCurrentAppVersionCode(this)

        // -1L is the value this code treats as an unknown current version. In that case the gate
        // is skipped entirely.
        if (currentVersionCode == -1L) {
            Log.e(TAG("ElneViaSplashScreen.checkAppVersionAndProceed"), "Could not determine current app version code. Proceeding anyway.")
            proceedToApp()
            return
        }

        // A default of -1 marks a missing key. The > 0 checks below treat a missing or
        // non-positive value as no requirement.
        val minVersionCode = prefs.getInt("pref_min_app_version", -1)
        val latestVersionCode = prefs.getInt("pref_latest_app_version", -1)
        val criticalUpdateMsg = prefs.getString(
            "pref_app_version_critical_update_msg",
            null
        ) ?: getString(R.string.mandatoryUpdateDefaultMessage)
        val optionalUpdateMsg = prefs.getString(
            "pref_app_version_update_msg",
            null
        ) ?: getString(R.string.optionalUpdateDefaultMessage)
        val updateUrl = prefs.getString(
            "pref_app_download_url",
            null
        ) ?: getString(R.string.appDefaultDownloadUrl)

        Log.i(TAG("ElneViaSplashScreen.checkAppVersionAndProceed"), "Current Version: $currentVersionCode, Min Required: $minVersionCode, Latest Available: $latestVersionCode")

        // The mandatory check comes first. Example with min 12 and latest 15: current 10 gets the
        // mandatory dialog, current 13 gets the optional one, and current 15 proceeds.
        when {
            minVersionCode > 0 && currentVersionCode < minVersionCode -> {
                Log.w(TAG("ElneViaSplashScreen.checkAppVersionAndProceed"), "Mandatory update required.")
                // No continue callback is passed in this branch, so proceedToApp is not called
                // from here.
                ElneViaUtility.showMandatoryUpdateDialog(
                    this,
                    criticalUpdateMsg,
                    getString(R.string.updateRequiredTitle),
                    updateUrl
                )
            }
            latestVersionCode > 0 && currentVersionCode < latestVersionCode -> {
                Log.i(TAG("ElneViaSplashScreen.checkAppVersionAndProceed"), "Optional update available.")
                // The user can skip the optional update through onContinue.
                ElneViaUtility.showOptionalUpdateDialog(
                    this,
                    optionalUpdateMsg,
                    getString(R.string.updateAvailableTitle),
                    onContinue = { proceedToApp() },
                    updateUrl = updateUrl
                )
            }
            else -> {
                Log.i(TAG("ElneViaSplashScreen.checkAppVersionAndProceed"), "App is up to date or no update info available.")
                proceedToApp()
            }
        }
    }

    /**
     * Finishing after the start means Back from the movie list does not return to the splash.
     */
    private fun proceedToApp() {
        lifecycleScope.launch {
            startActivity(Intent(this@ElneViaSplashScreen, MoviesListScreen::class.java))
            finish()
        }
    }

    /**
     * This is the fatal path. A null or blank message becomes "Unspecified Error", analytics
     * failures are swallowed, and the activity always finishes unless it is already finishing.
     */
    fun handleError(error: Throwable) {
        val errorMessage = error.message?.takeIf { it.isNotBlank() } ?: "Unspecified Error"
        Log.e(TAG("ElneViaSplashScreen.handleError"), "Error: $errorMessage", error)

        try {
            AnalyticsUtility.getInstance(this).logError(error, errorMessage)
        } catch (e: Exception) {
            Log.e(TAG("ElneViaSplashScreen.handleError"), "Failed to log analytics", e)
        }

        runOnUiThread {
            // The toast is skipped once the activity is finishing or destroyed.
            if (!isFinishing && !isDestroyed) {
                try {
                    Toast.makeText(
                        this@ElneViaSplashScreen,
                        errorMessage,
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    Log.e(TAG("ElneViaSplashScreen.handleError"), "Failed to show toast", e)
                }
            }

            if (!isFinishing) {
                finish()
            }
        }
    }

    /**
     * Same reporting as handleError but without finish(). Only a null message falls back to the
     * generic label; a blank message is shown as it is.
     */
    fun handleNonFatalError(tag: String, error: Throwable) {
        val errorMessage = error.message ?: getString(R.string.genericErrorLabel)
        Log.e(tag, "Error: $errorMessage", error)

        try {
            AnalyticsUtility.getInstance(this).logError(error, errorMessage)
        } catch (e: Exception) {
            Log.e(tag, "Failed to log analytics", e)
        }

        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                try {
                    Toast.makeText(
                        this@ElneViaSplashScreen,
                        errorMessage,
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    Log.e(tag, "Failed to show toast", e)
                }
            }
        }
    }

    /**
     * Always reports non-fatally first, so a toast appears together with the retry dialog.
     * Declining the dialog or running out of retries ends start-up through handleError, with the
     * original error as the cause.
     */
    fun handleInitializationError(
        error: Throwable,
        currentRetry: Int,
        maxRetries: Int,
        onRetry: () -> Unit
    ) {
        handleNonFatalError(
            "ElneViaSplashScreen.handleInitializationError",
            error
        )

        if (currentRetry < maxRetries) {
            showRetryDialog(
                "Failed to initialize app data. Retry? ($currentRetry/$maxRetries)",
                "Initialization Error",
                action = onRetry,
                notNowAction = { handleError(Exception("Failed to initialize app data after $currentRetry attempts", error)) }
            )
        } else {
            handleError(Exception("Failed to initialize app data after $maxRetries attempts", error))
        }
    }

    /**
     * Maps the dialog's yes button to action and its no button to notNowAction.
     */
    fun showRetryDialog(
        message: String,
        title: String,
        action: () -> Unit,
        notNowAction: (() -> Unit)
    ) {
        ElneViaUtility.showConfirmDialog(
            this,
            message,
            title,
            yesListener = action,
            noListener = notNowAction
        )
    }
}
