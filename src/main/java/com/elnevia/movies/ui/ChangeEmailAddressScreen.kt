/*
 * Lets a signed-in user change the email address on their account, keeping the form's state in
 * Compose MutableState fields that renderContent assigns and every other method reads. Tapping
 * submit validates the trimmed input, marks the screen busy and posts a "change-email-address"
 * request, with this screen registered as the ApiRequestListener. onResponse parses the reply,
 * saves the new email into the locally stored User, shows a confirmation and then closes the
 * screen. onError clears the busy flag, logs the failure and shows its message. While busy, the
 * field and button are disabled and back presses are ignored.
 */
package com.elnevia.movies.ui

import android.util.Log
import android.util.Patterns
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.elnevia.movies.R
import com.elnevia.movies.entities.User
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.ui.theme.bodySmall
import com.elnevia.movies.ui.theme.Divider
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiRequestGenerator
import com.elnevia.movies.webservices.ApiRequestListener
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.launch

class ChangeEmailAddressScreen : ActivityBase(), ApiRequestListener {

    /**
     * These lateinit fields are first assigned during the first composition, so calling any
     * handler before renderContent has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var isPostingData: MutableState<Boolean>
    private lateinit var emailAddress: MutableState<String>
    private lateinit var emailError: MutableState<Boolean>
    private lateinit var emailErrorValue: MutableState<String>
    /**
     * Attached to the text field so that failed validation can move focus back to the input.
     */
    private val focusRequester = FocusRequester()

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        isPostingData = remember { mutableStateOf(false) }
        // The `as User` cast throws if the stored account is null or is not a User; the lookup
        // repeats on every recomposition, but only its first result seeds the remembered state.
        val userAccount = UserManager(this).getUserAccount() as User
        // The remember block keeps the user's edits across recompositions instead of resetting the
        // field to the stored email.
        emailAddress = remember { mutableStateOf(userAccount.email) }
        emailError = remember { mutableStateOf(false) }
        emailErrorValue = remember { mutableStateOf("") }
        LazyColumn(
            Modifier.padding(innerPadding).padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            item {
                renderEmailAddressLayer()
            }
            item {
                renderProgressBar()
            }
            item {
                renderSubmitLayer()
            }
        }
        // Wrapping the registration in remember adds the callback once per composition rather than
        // on each recomposition; the callback is tied to this activity's lifecycle.
        remember {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (!isPostingData.value)
                        finish();
                }
            })
        }
    }

    @Composable
    fun renderEmailAddressLayer() {
        val emailAddressValue = emailAddress.value
        val emailErrorStateValue = emailError.value
        OutlinedTextField(
            modifier = Modifier.focusRequester(focusRequester),
            value = emailAddressValue,
            onValueChange = {
                val newValue = it.trim()
                // Input longer than 200 characters is ignored
                if((newValue.isEmpty() || it.length <= 200)) {
                    // Text is stored trimmed, so leading or trailing spaces never stay in the
                    // field. The length limit is checked on the untrimmed text, but any input that
                    // trims to empty is always accepted, which lets a field cleared to whitespace
                    // pass.
                    emailAddress.value = newValue
                }
            },
            enabled = !isPostingData.value,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            label = {
                Text(text = stringResource(R.string.emailAddressLabel))
            },
            placeholder = {
                Text(text = stringResource(R.string.emailAddressLabel))
            },
            supportingText= {
                if(emailError.value) {
                    // Supporting text appears only while the error flag is set, and shows
                    // whichever message onSubmitClicked last chose.
                    val errorMessage = emailErrorValue.value
                    Text(
                        text = errorMessage,
                        style = bodySmall
                    )
                }
            },
            isError = emailErrorStateValue,
            singleLine = true,
            maxLines = 1,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                disabledTextColor = Divider,
                errorTextColor = Divider,
                cursorColor = Color.White,
                errorCursorColor = Color.White,
                focusedBorderColor = Color.White,
                disabledBorderColor = Divider,
                errorBorderColor = Divider,
                focusedLabelColor = Color.White,
                unfocusedLabelColor = Color.White,
                disabledLabelColor = Divider,
                errorLabelColor = Color.White,
                errorSupportingTextColor = Divider,
            ),
        )
    }

    @Composable
    fun renderProgressBar() {
        // The spinner is shown only between submission and the listener callback that clears the
        // flag.
        if(isPostingData.value) {
            CircularProgressIndicator(
                modifier = Modifier.width(48.dp).padding(top = 10.dp, bottom = 10.dp),
                color = Color.White,
                trackColor = Primary
            )
        }
    }

    @Composable
    fun renderSubmitLayer() {
        // Disabling the button while posting blocks a second request from being sent before the
        // first one ends.
        OutlinedButton(
            onClick = ::onSubmitClicked,
            modifier = Modifier
                .padding(start = 20.dp, end = 20.dp, top = 10.dp)
                .fillMaxWidth(),
            enabled = !isPostingData.value,
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = Color.White,
                disabledContainerColor = Divider,
            ),
            content = {
                Text(
                    text = stringResource(R.string.submitLabel),
                )
            }
        )
    }

    fun onSubmitClicked() {
        // Clearing the flag first means a submission that passes validation also hides any earlier
        // error message.
        emailError.value = false
        if(emailAddress.value.trim().isEmpty()) {
            emailError.value = true
            emailErrorValue.value = getString(R.string.missingEmailAddressLabel)
            focusRequester.requestFocus()
            return
        }
        // Patterns.EMAIL_ADDRESS must match the whole trimmed string; for example, "a@b" is
        // rejected because it has no dot-separated domain part.
        if(!Patterns.EMAIL_ADDRESS.matcher(emailAddress.value.trim()).matches()) {
            emailError.value = true
            emailErrorValue.value = getString(R.string.invalidEmailAddressLabel)
            focusRequester.requestFocus()
            return
        }
        // The busy flag is raised before the request is sent, so the UI locks at once;
        // onCallInitialized raises it again.
        isPostingData.value = true
        val userAccount: User = UserManager(this).getUserAccount() as User
        val userID = userAccount.userID
        val request = ApiRequestParameters("change-email-address", this)
            .put("email", emailAddress.value.trim())
            .put("userID", userID)
        // The request runs in lifecycleScope, so it is cancelled if the activity is destroyed; its
        // result comes back through onResponse or onError.
        lifecycleScope.launch {
            ApiRequestGenerator().postRequest(request, this@ChangeEmailAddressScreen)
        }
    }

    override fun onCallInitialized() {
        isPostingData.value = true
    }

    override fun onError(error: Throwable) {
        isPostingData.value = false
        // A null or blank exception message falls back to "Unspecified Error", so the snackbar
        // never appears empty.
        var errorMessage = error.message ?: "Unspecified Error"
        if(errorMessage.trim().isEmpty()) {
            errorMessage = "Unspecified Error"
        }
        val tag = TAG("onError")
        Log.e(tag, errorMessage, error)
        AnalyticsUtility.getInstance(this).logError(error)
        // showSnackbar is a suspend function, so it is launched in a coroutine on the screen's
        // scope.
        scope.launch {
            snackBarHostState.showSnackbar(
                message = errorMessage,
                withDismissAction = true
            )
        }
    }

    override fun onResponse(response: ByteArray) {
        // The busy flag is cleared before parsing, so the form is enabled again on both the
        // success path and the failure path.
        isPostingData.value = false
        try {
            // Anything thrown here or during the local save is caught below and passed to onError,
            // so a rejected reply never updates the stored account.
            ElneViaUtility.parseBasicResponse(response)

            val userManager = UserManager(this)
            val userAccount = userManager.getUserAccount() as User
            // The stored email changes only after the reply has parsed without an exception.
            userAccount.email = emailAddress.value.trim()
            userManager.saveUserAccount(userAccount)
            scope.launch {
                snackBarHostState.showSnackbar(
                    message = getString(R.string.emailAddressChangedLabel),
                    withDismissAction = true,
                    duration = SnackbarDuration.Indefinite
                )
                // With an indefinite duration, showSnackbar only returns once the user dismisses
                // the message, so the screen closes after that dismissal. Back presses work during
                // the wait because the busy flag is already cleared.
                finish();
            }
        } catch (e: Throwable) {
            onError(e)
        }
    }

    override fun topAppBarTitle(): String {
        return getString(R.string.changeYourEmailAddressLabel2)
    }

    /**
     * Builds a log tag, e.g. TAG("onError") gives "ElneVia.ChangeEmailAddressScreen.onError".
     */
    private fun TAG(message: String?): String {
        return "ElneVia.ChangeEmailAddressScreen.$message"
    }

    override fun tabIndex(): Int {
        return 3;
    }

    /**
     * Hides the floating action button on this screen.
     */
    override fun showFABButton(): Boolean {
        return false
    }

}
