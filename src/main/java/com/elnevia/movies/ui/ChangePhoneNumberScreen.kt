/*
 * Lets the signed-in user edit the stored phone number and post it to the server. renderContent
 * creates the state holders that the render helpers, onSubmitClicked and the ApiRequestListener
 * callbacks all read and write. isPostingData disables the field and button, shows the progress
 * indicator and blocks back navigation while a request is in flight. A valid submit posts a
 * "change-phone-number" request. A good response copies the trimmed number into the cached User
 * and closes the screen once the snackbar ends, while errors re-enable input and show the message.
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

class ChangePhoneNumberScreen: ActivityBase(), ApiRequestListener {
    /**
     * These lateinit states are assigned only inside renderContent, so touching them before the
     * first composition throws UninitializedPropertyAccessException.
     */
    private lateinit var isPostingData: MutableState<Boolean>
    private lateinit var phoneNumber: MutableState<String>
    private lateinit var phoneNumberError: MutableState<Boolean>
    private lateinit var phoneNumberErrorValue: MutableState<String>
    /**
     * Attached to the text field in renderPhoneNumberLayer so that failed validation in
     * onSubmitClicked can move focus back to the field.
     */
    private val phoneNumberFocusRequester = FocusRequester()

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        isPostingData = remember {
            mutableStateOf(false)
        }

        // This runs on every recomposition, but remember below uses it only once, so later
        // recompositions do not overwrite the user's edits. The cast throws if the cached account
        // is missing or not a User.
        val userAccount = UserManager(this).getUserAccount() as User
        phoneNumber = remember {
            mutableStateOf(userAccount.phone)
        }

        phoneNumberError = remember {
            mutableStateOf(false)
        }

        phoneNumberErrorValue = remember {
            mutableStateOf("")
        }

        LazyColumn(
            modifier = Modifier.padding(innerPadding)
                .padding(10.dp),
            reverseLayout = false,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item {
                renderPhoneNumberLayer()
            }

            item {
                renderProgressBar()
            }

            item {
                renderSubmitLayer()
            }
        }

        // Wrapping the registration in remember adds the callback once per composition instead of
        // on every recomposition. Back presses are ignored while posting, so the screen cannot
        // close mid-request.
        remember {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if(!isPostingData.value) {
                        finish()
                    }
                }
            })
        }
    }

    @Composable
    internal fun renderPhoneNumberLayer() {
        val value = phoneNumber.value
        val isError = phoneNumberError.value
        val enabled = (! isPostingData.value)
        val modifier = Modifier.focusRequester(phoneNumberFocusRequester).fillMaxWidth()
        val keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next)
        val colors = OutlinedTextFieldDefaults.colors(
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
            errorSupportingTextColor = Divider)

        OutlinedTextField(
            value = value,
            onValueChange = {
                // Accept only digits, up to 10 of them
                if(it.trim().isEmpty() || (it.all { c -> c in '0'..'9' } && it.length <= 10)) {
                    phoneNumber.value = it.trim()
                }
            },
            modifier = modifier,
            enabled = enabled,
            label = {
                Text(text = "Phone Number")
            },
            placeholder = {
                Text(text = "Phone Number")
            },
            supportingText = {
                if(phoneNumberError.value) {
                    Text(
                        text = phoneNumberErrorValue.value,
                        style = bodySmall
                    )
                }
            },
            isError = isError,
            keyboardOptions = keyboardOptions,
            singleLine = true,
            maxLines = 1,
            colors = colors)
    }

    @Composable
    internal fun renderProgressBar() {
        // The indicator exists only while posting; otherwise this item is empty.
        if(isPostingData.value) {
            CircularProgressIndicator(modifier = Modifier.width(48.dp)
                .padding(top = 10.dp, bottom = 10.dp),
                color = Color.White,
                trackColor = Primary
            )
        }
    }

    @Composable
    internal fun renderSubmitLayer() {
        val enabled = (! isPostingData.value)
        val modifier = Modifier.padding(start = 20.dp, top = 10.dp, end = 20.dp)
            .fillMaxWidth()
        val colors = ButtonDefaults.outlinedButtonColors(
            contentColor = Color.White,
            disabledContainerColor = Divider)

        OutlinedButton(
            onClick = {
                onSubmitClicked()
            },
            modifier = modifier,
            enabled = enabled,
            colors = colors
        ) {
            Text(text = "Submit")
        }
    }

    internal fun onSubmitClicked() {
        // Clears any earlier error so that a now-valid number submits with no stale message.
        phoneNumberError.value = false

        // Validate your data
        if(phoneNumber.value.trim().isEmpty()) {
            phoneNumberError.value = true
            phoneNumberErrorValue.value =
                this@ChangePhoneNumberScreen.getString(R.string.missingPhoneNumberLabel)
            phoneNumberFocusRequester.requestFocus()

            return
        }

        // Catches short input such as "12345" (length 5). The digit check also covers the initial
        // value loaded from the account, which never passed the onValueChange filter.
        if(phoneNumber.value.trim().length != 10 || !phoneNumber.value.trim().all { it in '0'..'9' }) {
            phoneNumberError.value = true
            phoneNumberErrorValue.value =
                this@ChangePhoneNumberScreen.getString(R.string.invalidPhoneNumberLabel)
            phoneNumberFocusRequester.requestFocus()

            return
        }

        // Set before the coroutine starts so the field, button and back press are locked
        // immediately, not only when onCallInitialized fires.
        this@ChangePhoneNumberScreen.isPostingData.value = true

        val userAccount = UserManager(this@ChangePhoneNumberScreen).getUserAccount() as User
        val userId = userAccount.userID

        val apiRequestParameters = ApiRequestParameters("change-phone-number", this)
            .put("phone", phoneNumber.value.trim())
            .put("userID", userId)

        // Launched in lifecycleScope, so the request coroutine is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            ApiRequestGenerator().postRequest(apiRequestParameters, this@ChangePhoneNumberScreen)
        }
    }

    override fun onCallInitialized() {
        isPostingData.value = true
    }

    override fun onError(error: Throwable) {
        isPostingData.value = false

        // A null or blank message falls back to "Unspecified Error" so the snackbar and log never
        // show empty text.
        var errorMessage = error.message ?: "Unspecified Error"
        if(errorMessage.trim().isEmpty()) {
            errorMessage = "Unspecified Error"
        }
        Log.e(TAG("onError"), errorMessage, error)

        AnalyticsUtility.getInstance(this).logError(error)

        scope.launch {
            snackBarHostState.showSnackbar(
                message = errorMessage,
                withDismissAction = true)
        }
    }

    override fun onResponse(response: ByteArray) {
        // Reset before parsing so input is re-enabled on both paths. A parse failure reaches
        // onError, which resets it again.
        isPostingData.value = false

        try {
            // Any exception thrown here skips the account update and goes to onError, so the local
            // account is changed only when this returns normally.
            ElneViaUtility.parseBasicResponse(response)

            val userManager = UserManager(this)
            val userAccount = userManager.getUserAccount() as User
            // Stores the field's current trimmed value; nothing from the response body is used for
            // the phone number.
            userAccount.phone = phoneNumber.value.trim()
            userManager.saveUserAccount(userAccount)

            scope.launch {
                val message = this@ChangePhoneNumberScreen.getString(
                    R.string.phoneNumberChangedLabel)
                snackBarHostState.showSnackbar(
                    message = message,
                    withDismissAction = true,
                    duration = SnackbarDuration.Indefinite)

                // showSnackbar suspends until the snackbar ends, and with Indefinite duration that
                // means until the user dismisses it. Only then does the screen close.
                finish()
            }
        } catch (error: Throwable) {
            onError(error)
        }
    }

    override fun topAppBarTitle(): String {
        return getString(R.string.changeYourPhoneNumberLabel2)
    }

    /**
     * Appends the calling method name, giving tags such as
     * "ElneVia.ChangePhoneNumberScreen.onError".
     */
    private fun TAG(msg: String): String {
        return "ElneVia.ChangePhoneNumberScreen.$msg"
    }

    override fun showFABButton(): Boolean {
        return false
    }

    override fun tabIndex(): Int {
        return 3
    }
}
