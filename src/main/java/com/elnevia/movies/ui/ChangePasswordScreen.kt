/*
 * Lets a signed-in user change their password: three password fields are checked locally, then a
 * change-password request is posted and its outcome is shown in a snackbar. Each field's text and
 * error flag lives in a Compose MutableState held in a lateinit property, assigned in
 * renderContent, so onSubmitClicked and the listener callbacks rely on the screen having been
 * composed at least once. onSubmitClicked validates and builds the request, and
 * postChangePasswordRequest reports back through onCallInitialized, onError and onResponse with
 * this screen as the listener. isPostingData is the one shared busy flag: while it is true, the
 * inputs and button are disabled, back presses are ignored and the spinner shows.
 */
package com.elnevia.movies.ui

import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.elnevia.movies.R
import com.elnevia.movies.entities.User
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.ui.theme.Divider
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.bodySmall
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiRequestListener
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.launch

/**
 * Implements ApiRequestListener so it can pass itself to postChangePasswordRequest and receive the
 * request's result callbacks.
 */
class ChangePasswordScreen : ActivityBase(), ApiRequestListener {
    /**
     * Busy flag read by every field, the submit button, the spinner and the back callback; set by
     * onSubmitClicked and onCallInitialized, and cleared by onError and onResponse.
     */
    private lateinit var isPostingData: MutableState<Boolean>
    /**
     * The three password values are always stored trimmed, because every onValueChange handler
     * trims before assigning, so validation and the request see trimmed text.
     */
    private lateinit var oldPassword: MutableState<String>

    private lateinit var newPassword: MutableState<String>
    private lateinit var confirmNewPassword: MutableState<String>
    /**
     * The old-password error shows a fixed string resource, while the new and confirm errors show
     * text that onSubmitClicked writes into the matching ErrorValue state before raising the flag.
     */
    private lateinit var oldPasswordError: MutableState<Boolean>
    private lateinit var newPasswordError: MutableState<Boolean>
    private lateinit var confirmNewPasswordError: MutableState<Boolean>
    private lateinit var newPasswordErrorValue: MutableState<String>
    private lateinit var confirmPasswordErrorValue: MutableState<String>

    /**
     * Each requester is attached to its field through Modifier.focusRequester, so onSubmitClicked
     * can move focus to the first field that fails validation.
     */
    private val oldPasswordFocusRequester = FocusRequester()
    private val newPasswordFocusRequester = FocusRequester()
    private val confirmNewPasswordFocusRequester = FocusRequester()

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        // Initialize state...
        isPostingData = androidx.compose.runtime.remember { mutableStateOf(false) }
        // remember returns the same MutableState on every recomposition, so reassigning the
        // properties here keeps them pointing at the live state; values are not saved, so they
        // reset to empty if the activity is recreated.
        oldPassword = androidx.compose.runtime.remember { mutableStateOf("") }
        newPassword = androidx.compose.runtime.remember { mutableStateOf("") }
        confirmNewPassword = androidx.compose.runtime.remember { mutableStateOf("") }
        oldPasswordError = androidx.compose.runtime.remember { mutableStateOf(false) }
        newPasswordError = androidx.compose.runtime.remember { mutableStateOf(false) }
        confirmNewPasswordError = androidx.compose.runtime.remember { mutableStateOf(false) }
        newPasswordErrorValue = androidx.compose.runtime.remember { mutableStateOf("") }
        confirmPasswordErrorValue = androidx.compose.runtime.remember { mutableStateOf("") }

        // Render content...
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The items render top to bottom in this order, and each reads the shared state
            // properties, so a change to any flag recomposes only the items that read it.
            item { renderOldPasswordLayer() }
            item { renderNewPasswordLayer() }
            item { renderConfirmPasswordLayer() }
            item { renderSubmitLayer() }
            // Emits nothing unless isPostingData is true.
            item { renderProgressBar() }
        }
        // Back navigation is blocked while a request is in progress
        DisposableEffect(Unit) {
            // The callback is always enabled, so it takes every back press; while a request is in
            // flight the press is swallowed instead of being passed on.
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (!isPostingData.value) finish()
                }
            }
            // Registered with this activity as lifecycle owner and removed when the composition
            // leaves, so DisposableEffect(Unit) leaves at most one such callback per composition.
            onBackPressedDispatcher.addCallback(this@ChangePasswordScreen, callback)
            onDispose { callback.remove() }
        }
    }

    @Composable
    internal fun renderOldPasswordLayer() {
        // Visibility is local to this field and starts hidden, so toggling one field does not
        // reveal the others.
        val isPasswordShown = androidx.compose.runtime.remember { mutableStateOf(false) }
        OutlinedTextField(
            value = oldPassword.value,
            onValueChange = {
                if (it.trim().isEmpty() || it.length <= 200) {
                    // Input is accepted only when it is at most 200 characters (measured before
                    // trimming) or all whitespace, and is stored trimmed; for example "  abc " is
                    // stored as "abc", while a 201-character paste is ignored and the field keeps
                    // its previous value.
                    oldPassword.value = it.trim()
                }
            },
            modifier = Modifier.focusRequester(oldPasswordFocusRequester),
            enabled = !isPostingData.value,
            label = { Text(stringResource(R.string.currentPasswordLabel)) },
            placeholder = { Text(stringResource(R.string.currentPasswordLabel)) },
            leadingIcon = null,
            trailingIcon = {
                IconButton(
                    onClick = { isPasswordShown.value = !(isPasswordShown.value) },
                    enabled = !isPostingData.value
                ) {
                    // Shows the closed lock while the text is masked and the open lock while it is
                    // shown.
                    if (!(isPasswordShown.value)) {
                        Icon(
                            imageVector = Icons.Outlined.Lock,
                            contentDescription = null
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Outlined.LockOpen,
                            contentDescription = null
                        )
                    }
                }
            },
            supportingText = {
                if (oldPasswordError.value) {
                    // The old-password field has only one error case, empty input, so its message
                    // is a fixed resource.
                    Text(
                        text = stringResource(R.string.missingCurrentPasswordLabel),
                        style = bodySmall
                    )
                }
            },
            isError = oldPasswordError.value,
            visualTransformation = if (!(isPasswordShown.value)) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            singleLine = true,
            maxLines = 1,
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
    internal fun renderNewPasswordLayer() {
        val isPasswordShown = androidx.compose.runtime.remember { mutableStateOf(false) }
        OutlinedTextField(
            value = newPassword.value,
            onValueChange = {
                if (it.trim().isEmpty() || it.length <= 200) {
                    // Same 200-character limit and trimming as the current-password field.
                    newPassword.value = it.trim()
                }
            },
            modifier = Modifier.focusRequester(newPasswordFocusRequester),
            enabled = !isPostingData.value,
            label = { Text(stringResource(R.string.newPasswordLabel)) },
            placeholder = { Text(stringResource(R.string.newPasswordLabel)) },
            leadingIcon = null,
            trailingIcon = {
                IconButton(
                    onClick = { isPasswordShown.value = !(isPasswordShown.value) },
                    enabled = !isPostingData.value
                ) {
                    if (!(isPasswordShown.value)) {
                        Icon(
                            imageVector = Icons.Outlined.Lock,
                            contentDescription = null
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Outlined.LockOpen,
                            contentDescription = null
                        )
                    }
                }
            },
            supportingText = {
                if (newPasswordError.value) {
                    // The message text comes from newPasswordErrorValue, which is either the
                    // missing, too-short or unchanged message, depending on which check in
                    // onSubmitClicked failed.
                    Text(
                        text = newPasswordErrorValue.value,
                        style = bodySmall
                    )
                }
            },
            isError = newPasswordError.value,
            visualTransformation = if (!(isPasswordShown.value)) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            singleLine = true,
            maxLines = 1,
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
    internal fun renderConfirmPasswordLayer() {
        val isPasswordShown = androidx.compose.runtime.remember { mutableStateOf(false) }
        OutlinedTextField(
            value = confirmNewPassword.value,
            onValueChange = {
                if (it.trim().isEmpty() || it.length <= 200) {
                    // Same 200-character limit and trimming as the other two fields.
                    confirmNewPassword.value = it.trim()
                }
            },
            modifier = Modifier.focusRequester(confirmNewPasswordFocusRequester),
            enabled = !isPostingData.value,
            label = { Text(stringResource(R.string.confirmNewPasswordLabel)) },
            placeholder = { Text(stringResource(R.string.confirmNewPasswordLabel)) },
            leadingIcon = null,
            trailingIcon = {
                IconButton(
                    onClick = { isPasswordShown.value = !(isPasswordShown.value) },
                    enabled = !isPostingData.value
                ) {
                    if (!(isPasswordShown.value)) {
                        Icon(
                            imageVector = Icons.Outlined.Lock,
                            contentDescription = null
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Outlined.LockOpen,
                            contentDescription = null
                        )
                    }
                }
            },
            supportingText = {
                if (confirmNewPasswordError.value) {
                    // The message text comes from confirmPasswordErrorValue, set to either the
                    // missing or the mismatch message.
                    Text(
                        text = confirmPasswordErrorValue.value,
                        style = bodySmall
                    )
                }
            },
            isError = confirmNewPasswordError.value,
            visualTransformation = if (!(isPasswordShown.value)) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            singleLine = true,
            maxLines = 1,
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
    internal fun renderSubmitLayer() {
        // Disabled while posting, so the button cannot start a second request until onError or
        // onResponse clears the busy flag.
        OutlinedButton(
            onClick = { onSubmitClicked() },
            modifier = Modifier
                .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 0.dp)
                .fillMaxWidth(),
            enabled = !isPostingData.value,
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = Color.White,
                disabledContainerColor = Divider
            ),
            content = { Text(stringResource(R.string.changeLabel2), modifier = Modifier) }
        )
    }

    @Composable
    internal fun renderProgressBar() {
        if (isPostingData.value) {
            // Visible only while isPostingData is true, between submit and the listener's result
            // callback.
            CircularProgressIndicator(
                modifier = Modifier
                    .width(48.dp)
                    .padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 10.dp),
                color = Color.White,
                trackColor = Primary
            )
        }
    }

    // Tapping submit button...
    internal fun onSubmitClicked() {
        // All flags are cleared first so that, after each attempt, at most one field shows an
        // error; stale message strings stay but are hidden while their flag is false.
        oldPasswordError.value = false
        newPasswordError.value = false
        confirmNewPasswordError.value = false
        // Checks run in a fixed order and the first failure returns early, so only one problem is
        // reported at a time.
        if (oldPassword.value.isEmpty()) {
            oldPasswordError.value = true
            oldPasswordFocusRequester.requestFocus()
            return
        }
        if (newPassword.value.isEmpty()) {
            newPasswordError.value = true
            newPasswordErrorValue.value = getString(R.string.missingNewPasswordLabel)
            newPasswordFocusRequester.requestFocus()
            return
        }
        // Length is counted on the trimmed value; for example "  short  " is stored as "short",
        // whose 5 characters fail this check with the invalid-password message on the new field,
        // and the confirm field is not checked.
        if (newPassword.value.length < 8) {
            newPasswordError.value = true
            newPasswordErrorValue.value = getString(R.string.invalidPasswordLabel)
            newPasswordFocusRequester.requestFocus()
            return
        }
        if (confirmNewPassword.value.isEmpty()) {
            confirmNewPasswordError.value = true
            confirmPasswordErrorValue.value = getString(R.string.missingConfirmNewPasswordLabel)
            confirmNewPasswordFocusRequester.requestFocus()
            return
        }
        // A mismatch is reported on the confirm field, not on the new field.
        if (newPassword.value != confirmNewPassword.value) {
            confirmNewPasswordError.value = true
            confirmPasswordErrorValue.value = getString(R.string.confirmPasswordMismatchLabel)
            confirmNewPasswordFocusRequester.requestFocus()
            return
        }
        // Runs only after the confirm value matches; for example old "password1" with new and
        // confirm both "password1" reaches this point and shows the unchanged message on the new
        // field.
        if (newPassword.value == oldPassword.value) {
            newPasswordError.value = true
            newPasswordErrorValue.value = getString(R.string.passwordUnchangedLabel)
            newPasswordFocusRequester.requestFocus()
            return
        }
        // The UI is locked before the request is built, so the fields and button are disabled at
        // once, ahead of onCallInitialized.
        isPostingData.value = true
        val userAccount: User = UserManager(this).getUserAccount() as User
        val userID: Int = userAccount.userID
        // The request carries the trimmed old and new passwords plus the account's userID; the
        // confirm value is used only for the local match check.
        val parameters: ApiRequestParameters =
            ApiRequestParameters("change-password", this).put("oldPassword", oldPassword.value)
                .put("newPassword", newPassword.value).put("userID", userID)
        // Runs in the activity's lifecycleScope, so the coroutine is cancelled if the activity is
        // destroyed; the outcome comes back through the listener methods below.
        lifecycleScope.launch {
            postChangePasswordRequest(parameters, this@ChangePasswordScreen)
        }
    }

    /**
     * Keeps the busy flag set once the request reports that it has started.
     */
    override fun onCallInitialized() {
        isPostingData.value = true
    }

    /**
     * Clears the busy flag first so the user can edit and resubmit while the error is shown.
     */
    override fun onError(error: Throwable) {
        isPostingData.value = false
        val message: String = error.message ?: "Unspecified Error"
        // Falls back to the generic text when the message is null or only whitespace; for example
        // a message of "   " is shown as "Unspecified Error".
        val msg: String = if (message.trim().isEmpty()) "Unspecified Error" else message
        // The same error is written to the log with this screen's tag and sent to AnalyticsUtility
        // before it is shown to the user.
        Log.e(TAG("onError"), msg, error)
        AnalyticsUtility.getInstance(this).logError(error)
        scope.launch {
            snackBarHostState.showSnackbar(msg, withDismissAction = true)
        }
    }

    /**
     * Any Throwable raised while handling the response, including one from parseBasicResponse,
     * goes to onError, which shows its message instead of the success text.
     */
    override fun onResponse(response: ByteArray) {
        isPostingData.value = false
        try {
            ElneViaUtility.parseBasicResponse(response)
            scope.launch {
                // With Indefinite duration, showSnackbar suspends until the user dismisses it, so
                // the screen stays open on the success message until then; back still works
                // because the busy flag is already cleared.
                snackBarHostState.showSnackbar(
                    message = getString(R.string.passwordChangedLabel),
                    withDismissAction = true,
                    duration = SnackbarDuration.Indefinite
                )
                // Closes the screen only after the success snackbar has been dismissed.
                finish()
            }
        } catch (error: Throwable) {
            onError(error)
        }
    }

    /**
     * Hooks read by ActivityBase: the top bar title comes from a string resource, and this screen
     * shows no floating action button.
     */
    override fun topAppBarTitle(): String = getString(R.string.changeYourPasswordLabel2)

    override fun showFABButton(): Boolean = false

    override fun tabIndex(): Int = 3

    /**
     * Builds log tags with a fixed prefix, for example TAG("onError") gives
     * "ElneVia.ChangePasswordScreen.onError".
     */
    private fun TAG(msg: String): String = "ElneVia.ChangePasswordScreen.$msg"
}
