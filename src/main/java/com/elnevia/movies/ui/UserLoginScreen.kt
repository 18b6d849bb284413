/*
 * Shows a phone-number-and-password login form inside the shared activity frame and submits it as
 * a "login" API request. renderContent creates the form's Compose state and stores it in lateinit
 * fields, which the composables, onLoginSubmit and the listener callbacks then share, so those
 * callbacks depend on the content having been composed first. onLoginSubmit validates the fields
 * in order, flags the first problem, then sends the credentials together with the locally stored
 * liked, watch-later and watch-record lists. The reply comes back through onResponse, which saves
 * the user and synchronizes the returned lists before closing the screen, or through onError,
 * which unlocks the form and shows a snackbar.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.R
import com.elnevia.movies.entities.LikedContent
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.entities.User
import com.elnevia.movies.entities.WatchLaterEntry
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.LikedContentManager
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.managers.WatchLaterEntryManager
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.ui.theme.Divider
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.bodySmall
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiRequestGenerator
import com.elnevia.movies.webservices.ApiRequestListener
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.launch

/**
 * Acts as its own ApiRequestListener, so the request started in onLoginSubmit reports back to
 * onResponse or onError on this same instance.
 */
class UserLoginScreen : ActivityBase() , ApiRequestListener {
    /**
     * While true, every field, the visibility toggle and all three buttons are disabled and a
     * spinner is shown; set just before the request and cleared by onError or after a successful
     * response.
     */
    private lateinit var  isPostingData: MutableState<Boolean>
    private lateinit var  phoneNumber: MutableState<String>
    private lateinit var  password: MutableState<String>
    /**
     * Error flags and labels work in pairs: the flag decides whether a field is drawn in its error
     * state and shows supporting text, and the label holds the string that text displays.
     */
    private lateinit var  phoneNumberError: MutableState<Boolean>
    private lateinit var  passwordError: MutableState<Boolean>
    private lateinit var  phoneNumberErrorLabel: MutableState<String>
    private lateinit var  passwordErrorLabel: MutableState<String>
    /**
     * Held outside composition so onLoginSubmit can move focus to the failing field; each
     * requester is attached to its field through Modifier.focusRequester.
     */
    private val phoneNumberFocusRequester = FocusRequester()
    private val passwordFocusRequester = FocusRequester()

    override fun topAppBarTitle(): String {
        return getString(R.string.loginLabel)
    }

    override fun showTopAppBar(): Boolean {
        return true
    }

    override fun showFABButton(): Boolean {
        return false
    }

    override fun tabIndex(): Int {
        return 3
    }

    @Composable
    override fun renderContent(innerPadding:PaddingValues) {
        // remember hands back the same state objects on every recomposition, so reassigning the
        // lateinit fields here keeps them pointing at one set of values; the fields become usable
        // only after this first runs.
        isPostingData = remember { mutableStateOf(false) }
        phoneNumber = remember { mutableStateOf("") }
        password = remember { mutableStateOf("") }
        phoneNumberError = remember { mutableStateOf(false) }
        passwordError = remember { mutableStateOf(false) }
        phoneNumberErrorLabel = remember { mutableStateOf("") }
        passwordErrorLabel = remember { mutableStateOf("") }

        // A single-item LazyColumn lets the whole form scroll as one block within the padding
        // supplied by the surrounding frame.
        LazyColumn(
            modifier = Modifier.padding(innerPadding)
        ) {
            item {
                renderLoginLayer()
            }
        }
    }

    @Composable
    fun renderLoginLayer(){
        // Local to this composable, so the visibility toggle returns to hidden whenever the form
        // leaves composition.
        val showPassword = remember { mutableStateOf(false) }

        Column(modifier = Modifier.padding(20.dp) ) {
            // The filter keeps only trimmed text that is empty or holds digits alone, at most 10 of
            // them. Any other edit is dropped and the field keeps its previous value; for
            // example, typing an 11th digit after "0123456789" leaves it unchanged.
            OutlinedTextField(
                value = phoneNumber.value,
                onValueChange = { newText ->
                    val str = newText.trim()
                    if (str.isEmpty() || (str.all { it in '0'..'9' } && str.length <= 10))
                        phoneNumber.value = str
                },
                label = {
                    Text(text = stringResource(R.string.phoneNumberLabel))
                },
                placeholder = {
                    Text(text = stringResource(R.string.phoneNumberLabel))
                },
                singleLine = true,
                maxLines = 1,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Next
                ),
                supportingText = {
                    if (phoneNumberError.value) {
                        // Shown only while the flag is set; onLoginSubmit clears both flags at the
                        // start of each attempt, so a previous error disappears on the next try.
                        Text(
                            text = phoneNumberErrorLabel.value,
                            style = bodySmall
                        )
                    }
                },
                isError = phoneNumberError.value,
                enabled = !isPostingData.value,
                modifier = Modifier
                    .focusRequester(phoneNumberFocusRequester)
                    .fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedLabelColor = Color.White,
                    focusedBorderColor = Color.White,
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    unfocusedLabelColor = Color.White,
                    disabledBorderColor = Divider,
                    disabledLabelColor = Divider,
                    disabledTextColor = Divider,
                    cursorColor = Color.White,
                    errorLabelColor = Color.White,
                    errorTextColor = Divider,
                    errorBorderColor = Divider,
                    errorSupportingTextColor = Divider,
                    errorCursorColor = Color.White
                )

            )

            // The change filter measures the trimmed text but stores the untrimmed input, so
            // surrounding spaces stay in the field until onLoginSubmit trims them; for example,
            // typing "  abc " keeps all six characters, while an edit whose trimmed form exceeds
            // 100 characters is dropped.
            OutlinedTextField(
                value = password.value,
                label = {
                    Text(text = stringResource(R.string.passwordLabel))
                },
                placeholder = {
                    Text(text = stringResource(R.string.passwordLabel))
                },
                trailingIcon = {
                    IconButton(onClick = { showPassword.value = showPassword.value.not()}, enabled = ! isPostingData.value ){
                        // The icon shows the "off" drawable while the password is visible and the
                        // plain one while it is hidden; the same showPassword flag switches the
                        // visual transformation below between masked and plain text.
                        Icon(
                            painter = painterResource(if (showPassword.value) R.drawable.password_visibility_off else R.drawable.password_visibility),
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                },
                onValueChange = { newText ->
                    val str = newText.trim()
                    if (str.isEmpty() || (str.length <= 100))
                        password.value = newText
                },
                singleLine = true,
                maxLines = 1,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done
                ),
                visualTransformation = if (!showPassword.value) PasswordVisualTransformation() else VisualTransformation.None,
                supportingText = {
                    if (passwordError.value) {
                        Text(
                            text = passwordErrorLabel.value,
                            style = bodySmall
                        )
                    }
                },
                isError = passwordError.value,
                enabled = !isPostingData.value,
                modifier = Modifier
                    .padding(top=15.dp)
                    .focusRequester(passwordFocusRequester)
                    .fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedLabelColor = Color.White,
                    focusedBorderColor = Color.White,
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    unfocusedLabelColor = Color.White,
                    disabledBorderColor = Divider,
                    disabledLabelColor = Divider,
                    disabledTextColor = Divider,
                    cursorColor = Color.White,
                    errorLabelColor = Color.White,
                    errorTextColor = Divider,
                    errorBorderColor = Divider,
                    errorSupportingTextColor = Divider,
                    errorCursorColor = Color.White
                )
            )

            if (isPostingData.value) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .width(48.dp)
                        .padding(top=10.dp, bottom = 10.dp)
                        .align(Alignment.CenterHorizontally),
                    color = Color.White,
                    trackColor = Primary
                )
            }

            // Validation and the request both start from onLoginSubmit; the disabled state
            // prevents a second submission while one is pending.
            OutlinedButton(onClick = { onLoginSubmit() },
                enabled = !isPostingData.value,
                modifier = Modifier
                    .padding(start = 20.dp, top = 10.dp, end = 20.dp)
                    .fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color.White,
                    disabledContainerColor = Divider,
                ),
            ) {
                Text(
                    text = getString(R.string.loginLabel).uppercase()
                )
            }

            TextButton(onClick = { },
                enabled = !isPostingData.value,
                modifier = Modifier
                    .padding(start = 20.dp, top = 10.dp, end = 20.dp)
                    .fillMaxWidth(),
                colors = ButtonDefaults.textButtonColors(
                    contentColor = Color.White,
                    disabledContentColor = Divider,
                ),
            ) {
                Text(
                    text = getString(R.string.forgotPasswordLabel).uppercase()
                )
            }

            // Finishing after starting SignupScreen removes the login screen from the back stack,
            // so going back from signup does not return here.
            OutlinedButton(onClick = {
                val intent = Intent(this@UserLoginScreen, SignupScreen::class.java)
                startActivity(intent)
                finish()
            },
                enabled = !isPostingData.value,
                modifier = Modifier
                    .padding(start = 20.dp, top = 10.dp, end = 20.dp)
                    .fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color.White,
                    disabledContainerColor = Divider,
                ),
            ) {
                Text(
                    text = getString(R.string.registerLabel).uppercase()
                )
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty phone, phone length other
     * than 10, non-digit phone characters, then empty password; only the failing field gets its
     * flag, label and focus. For example, "01234" fails the length check with the invalid-number
     * label and the password is not examined.
     */
    fun onLoginSubmit() {
        phoneNumberError.value = false
        passwordError.value = false
        val phone = phoneNumber.value.trim()

        if (phone.isEmpty()) {
            phoneNumberErrorLabel.value = getString(R.string.missingPhoneNumberLabel)
            phoneNumberError.value = true
            phoneNumberFocusRequester.requestFocus()
            return
        }

        if (phone.length != 10) {
            phoneNumberErrorLabel.value = getString(R.string.invalidPhoneNumberLabel)
            phoneNumberError.value = true
            phoneNumberFocusRequester.requestFocus()
            return
        }

        if (!phoneNumber.value.all { it in '0'..'9' }) {
            phoneNumberErrorLabel.value = getString(R.string.invalidPhoneNumberLabel)
            phoneNumberError.value = true
            phoneNumberFocusRequester.requestFocus()
            return
        }

        // A password made only of spaces counts as missing, because the check uses the trimmed
        // value.
        if (password.value.trim().isEmpty()) {
            passwordError.value = true
            passwordErrorLabel.value = getString(R.string.missingPasswordLabel)
            passwordFocusRequester.requestFocus()
            return
        }

        // Set before the local lists are read and the request is launched, so the form locks at
        // once and stays locked until onResponse completes or onError runs.
        isPostingData.value = true
        // The three local lists are read synchronously here and sent in the same "login"
        // parameters as the trimmed phone and password.
        val likesArray = LikedContentManager(this).getLikeList()
        val watchLaterArray = WatchLaterEntryManager(this).getWatchLaterList()
        val watchRecordsArray = WatchRecordManager(this).getWatchRecordList()
        val params = ApiRequestParameters("login", this).put("phone", phoneNumber.value.trim()).put("password", password.value.trim()).put("likedContent", likesArray).put("watchLaterContent", watchLaterArray).put("watchRecordsContent", watchRecordsArray)
        // Launched in the activity's lifecycleScope, so the coroutine is cancelled if the activity
        // is destroyed; the outcome comes back through this instance passed as the listener.
        lifecycleScope.launch {
            ApiRequestGenerator().postRequest(params, this@UserLoginScreen)
        }
    }

    /**
     * Saves in a fixed order: user, likes, watch-later entries, watch records, then movies. The
     * first four nodes are required and a missing one throws into the catch, but anything saved
     * before that point stays saved. Empty lists pass the check and skip their synchronization,
     * leaving local data as it was; for example, "likes": [] calls no manager.
     */
    override fun onResponse(response:ByteArray) {
        try {
            val responseMap = ElneViaUtility.parseBasicResponse(response)
            //extract and save user info
            val userNode = responseMap["user"] as LinkedTreeMap<*, *>? ?: throw Exception("Missing user node in response")
            val user = User.fromJSON(userNode)
            val userManager = UserManager(this)
            userManager.saveUserAccount(user)

            //extract and save likes
            val likesNodes = responseMap["likes"] as List<LinkedTreeMap<*, *>>? ?: throw Exception("Missing likes node in response")
            if (likesNodes.isNotEmpty()) {
                val likes = likesNodes.map{LikedContent.fromJSON(it)}
                val likesManager = LikedContentManager(this)
                likesManager.synchronizeLikes(likes)
            }

            //extract and save watch later entries
            val watchLaterNodes = responseMap["watchLater"] as List<LinkedTreeMap<*, *>>? ?: throw Exception("Missing watchLater node in response")
            if (watchLaterNodes.isNotEmpty()) {
                val watchLaterList = watchLaterNodes.map { WatchLaterEntry.fromJSON(it) }
                val watchLaterManager = WatchLaterEntryManager(this)
                watchLaterManager.synchronizeWatchLaterEntries(watchLaterList)
            }

            //extract and save watch records
            val watchRecordNodes = responseMap["watchRecords"] as List<LinkedTreeMap<*, *>>? ?: throw Exception("Missing watchRecordNodes node in response")
            if (watchRecordNodes.isNotEmpty()) {
                val watchRecordEntries = watchRecordNodes.map { WatchRecord.fromJSON(it) }
                val watchRecordManager = WatchRecordManager(this)
                watchRecordManager.synchronizeWatchRecordEntries(watchRecordEntries)
            }

            //extract and save movies list
            val movies = responseMap["movies"] as List<LinkedTreeMap<*, *>>?
            if (!movies.isNullOrEmpty()) {
                val moviesData = movies.map { MovieDTO.fromJSON(it) }
                val movieManager = MovieManager(this)
                movieManager.saveMoviesList(moviesData, false)
            }
        } catch (ex:Throwable) {
            onError(ex)
            return
        }
        // Reached only after success; on failure the form stays open with onError's snackbar.
        isPostingData.value = false

        //exit current screen
        finish()
    }

    override fun onError(error:Throwable) {
        // Null and blank messages both fall back to a fixed text; for example, Exception("   ") is
        // shown as "Unspecified Error".
        var msg = error.message ?: "Unspecified Error"
        if (msg.trim().isEmpty())
            msg = "Unspecified Error"
        // The error is logged with its stack trace and reported to analytics before the form is
        // unlocked.
        Log.e(TAG("onError "), msg, error)
        AnalyticsUtility.getInstance(this).logError(error)
        // Clearing the flag re-enables all fields and buttons so the user can correct the input
        // and retry.
        isPostingData.value = false
        // showSnackbar suspends until the snackbar is dismissed or times out, so it runs in a
        // launched coroutine instead of blocking this callback.
        scope.launch {
            snackBarHostState.showSnackbar(
                message = msg,
                withDismissAction = true
            )
        }
    }

    /**
     * Prefixes log tags with the screen name; for example, TAG("onError ") gives
     * "ElneVia.UserLoginScreen.onError ".
     */
    private fun TAG(msg:String):String {
        return "ElneVia.UserLoginScreen.$msg"
    }
}
