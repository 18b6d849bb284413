/*
 * Lets the signed-in user edit the first and last name on their stored account, send the change to
 * the server and save it locally once the server accepts it. renderContent seeds Compose state
 * from the stored account and lays out the two fields, a spinner and a submit button, all of which
 * read that state. onSubmitClicked checks the fields and launches a post with the screen itself as
 * the listener. The listener callbacks flip isPostingData, which disables input, shows the spinner
 * and blocks back navigation. The lateinit state fields are only assigned during renderContent, so
 * every other member depends on a composition having run first.
 */
package com.elnevia.movies.ui

import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.elnevia.movies.R
import com.elnevia.movies.entities.User
import com.elnevia.movies.ui.theme.bodySmall
import com.elnevia.movies.ui.theme.Divider
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiRequestGenerator
import com.elnevia.movies.webservices.ApiRequestListener
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.launch

/**
 * Acts as the ApiRequestListener for its own post, so request progress, failure and success all
 * come back through onCallInitialized, onError and onResponse.
 */
class ChangeProfileNameScreen : ActivityBase(), ApiRequestListener {
    private val firstNameFocusRequester = FocusRequester()
    private val lastNameFocusRequester = FocusRequester()
    /**
     * Assigned inside renderContent from remembered state; reading any of these before the first
     * composition throws UninitializedPropertyAccessException.
     */
    private lateinit var firstName : MutableState<String>
    private lateinit var lastName : MutableState<String>
    private lateinit var firstNameError : MutableState<Boolean>
    private lateinit var lastNameError : MutableState<Boolean>
    private lateinit var isPostingData : MutableState<Boolean>

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // The account is read again on every composition, and the cast throws if the stored
        // account is null or not a User.
        val userAccount = com.elnevia.movies.managers.UserManager(this).getUserAccount() as User
        // remember keeps the typed text across recompositions, so the stored name only sets the
        // starting value; a null name starts as an empty string.
        firstName = remember{ mutableStateOf(userAccount.firstName?:"") }
        lastName = remember{ mutableStateOf(userAccount.lastName?:"") }
        firstNameError = remember { mutableStateOf(false) }
        lastNameError = remember { mutableStateOf(false) }
        isPostingData = remember { mutableStateOf(false) }

        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            item {
                renderFirstNameField()
            }
            item {
                renderLastNameField()
            }
            item {
                renderProgressBar()
            }
            item {
                renderSubmitLayer()
            }
        }

        // The callback is enabled from the start, so it catches every back press. Back does
        // nothing while a post is in flight, and otherwise it closes the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if(isPostingData.value == false){
                    finish()
                }
            }
        })

    }

    override fun showFABButton(): Boolean {
        return false
    }

    override fun topAppBarTitle(): String {
        return getString(R.string.changeYourProfileNameLabel2)
    }

    override fun tabIndex(): Int {
        return 3
    }

    @Composable
    fun renderFirstNameField() {
        val _firstName = firstName.value
        val _firstNameError = firstNameError.value
        val enabled = !isPostingData.value
        OutlinedTextField(
            value = _firstName,
            onValueChange = { _value ->
                if (_value.trim().isEmpty() || _value.length <= 200) {
                    firstName.value = _value
                }
            },
            enabled = enabled,
            singleLine = true,
            label = {
                Text(text = stringResource(id = R.string.firstNameLabel))
            },
            placeholder = {
                Text(text = stringResource(id = R.string.firstNameLabel))
            },
            supportingText = {
                if (firstNameError.value) {
                    Text(
                        text = stringResource(id = R.string.missingFirstNameLabel),
                        style = bodySmall
                    )
                }
            },
            isError = _firstNameError,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            modifier = Modifier
                .focusRequester(firstNameFocusRequester)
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
    }

    @Composable
    fun renderLastNameField() {
        val _lastName = lastName.value
        val _lastNameError = lastNameError.value
        val enabled = !isPostingData.value

        OutlinedTextField(
            value = _lastName,
            onValueChange = { _value ->
                if (_value.trim().isEmpty() || _value.length <= 200) {
                    lastName.value = _value
                }
            },
            enabled = enabled,
            singleLine = true,
            label = {
                Text(text = stringResource(id = R.string.lastNameLabel))
            },
            placeholder = {
                Text(text = stringResource(id = R.string.lastNameLabel))
            },
            supportingText = {
                if (lastNameError.value) {
                    Text(
                        text = stringResource(id = R.string.missingLastNameLabel),
                        style = bodySmall
                    )
                }
            },
            isError = _lastNameError,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            modifier = Modifier
                .padding(top = 10.dp)
                .focusRequester(lastNameFocusRequester)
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

    }

    @Composable
    fun renderProgressBar(){
        // The spinner's list item is empty unless a post is in flight, so it takes no space when
        // idle.
        if(isPostingData.value) {
            CircularProgressIndicator(
                color = Color.White,
                modifier = Modifier
                    .width(48.dp)
                    .padding(top = 10.dp, bottom = 10.dp),
                trackColor = Primary
            )
        }

    }

    @Composable
    fun renderSubmitLayer() {
        // Disabling the button while posting keeps a second request from being sent before the
        // first one finishes.
        val enabled = !isPostingData.value
        OutlinedButton(
            onClick = ::onSubmitClicked,
            enabled = enabled,
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = Color.White,
                disabledContainerColor = Divider
            ),
            modifier = Modifier
                .padding(start = 20.dp, top = 10.dp, end = 20.dp)
                .fillMaxWidth()
        ) {
            Text(
                text = stringResource(id = R.string.submitLabel),
                modifier = Modifier
                    .padding(15.dp)
            )
        }
    }

    fun onSubmitClicked() {
        // Both flags are cleared first so that an error from an earlier attempt does not stay on
        // screen once the field is filled.
        firstNameError.value = false
        lastNameError.value = false
        // The first name is checked first and the method returns early, so only one error shows at
        // a time. For example, if both fields are blank, only the first name is flagged and
        // focused.
        if (firstName.value.trim().isEmpty()) {
            //required field
            firstNameError.value = true
            firstNameFocusRequester.requestFocus()
            return
        }
        if (lastName.value.trim().isEmpty()) {
            //required field
            lastNameError.value = true
            lastNameFocusRequester.requestFocus()
            return
        }
        // Set before the request is built so that fields, button and back navigation lock at once,
        // even before onCallInitialized runs.
        isPostingData.value = true
        val userAccount = com.elnevia.movies.managers.UserManager(this).getUserAccount() as User
        val userID = userAccount.userID
        // Trimmed values are sent, so "  Ann " goes to the server as "Ann". The userID comes from
        // the stored account, not from user input.
        val apiRequestParameters = ApiRequestParameters("change-profile-name", this)
            .put("firstName", firstName.value.trim())
            .put("lastName", lastName.value.trim())
            .put("userID", userID)
        // lifecycleScope ties the call to this activity and cancels it if the activity is
        // destroyed.
        lifecycleScope.launch {
            ApiRequestGenerator().postRequest(apiRequestParameters, this@ChangeProfileNameScreen)
        }

    }

    override fun onCallInitialized() {
        isPostingData.value = true
    }

    override fun onError(error: Throwable) {
        // Clearing the flag re-enables input so the user can retry.
        isPostingData.value = false
        // A null or blank exception message falls back to a fixed text so that the log and
        // snackbar never show an empty message.
        var msg = error.message ?: "Unspecified Error"
        if (msg.trim().isEmpty()) {
            msg = "Unspecified Error"
        }
        Log.e(TAG("onError"), msg, error)
        // Every error is both logged and reported to analytics before the snackbar is shown.
        AnalyticsUtility.getInstance(this).logError(error)
        scope.launch {
            snackBarHostState.showSnackbar(
                message = msg.ifBlank { "Unspecified Error" },
                withDismissAction = true
            )
        }
    }

    override fun onResponse(response: ByteArray) {
        // Cleared first, so the screen unlocks whether parsing below succeeds or throws.
        isPostingData.value = false
        try {
            // If this throws, the catch hands the exception to onError, and the stored account is
            // left unchanged.
            ElneViaUtility.parseBasicResponse(response)
            val userManager = com.elnevia.movies.managers.UserManager(this)
            val userAccount = userManager.getUserAccount() as User
            // The same trimmed values that were sent are saved, so the local account matches the
            // server.
            userAccount.firstName = firstName.value.trim()
            userAccount.lastName = lastName.value.trim()
            userManager.saveUserAccount(userAccount)
            // With Indefinite duration, showSnackbar suspends until the user dismisses it, so
            // finish() runs only after the dismiss action.
            scope.launch {
                snackBarHostState.showSnackbar(
                    message = getString(R.string.profileNameChangedLabel),
                    withDismissAction = true,
                    duration = SnackbarDuration.Indefinite
                )
                finish()
            }

        } catch (ex: Throwable) {
            // Any failure in parsing, reading or saving the account ends up on the same path as a
            // network error.
            onError(ex)
        }
    }

    /**
     * For example, TAG("onError") gives "ElneVia.ChangeProfileNameScreen.onError".
     */
    private fun TAG(msg: String) = "ElneVia.ChangeProfileNameScreen.$msg"
}
