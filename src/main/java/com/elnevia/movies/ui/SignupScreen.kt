/*
 * Runs the account sign-up screen: a Compose form for name, email, phone, password, confirmation
 * and terms agreement, plus a Google sign-in button that only prefills name and email.
 * renderContent creates the remembered form state and stores it in the lateinit fields, which
 * onSignupClicked, handleSignIn and the API callbacks then read and write, so none of them may run
 * before the first composition. onSignupClicked checks the fields in a fixed order, stops at the
 * first failure and focuses that field. On success it sets isPostingData, which disables the form,
 * and posts a signup request that also carries the locally stored liked, watch-later and
 * watch-record lists. The answer arrives in onResponse, which saves a User built from the form and
 * the returned id, or in onError, which shows a snackbar; both clear isPostingData.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.util.Log
import android.util.Patterns
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.tasks.Task
import com.elnevia.movies.R
import com.elnevia.movies.entities.LikedContent
import com.elnevia.movies.entities.User
import com.elnevia.movies.entities.WatchLaterEntry
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.LikedContentManager
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.managers.WatchLaterEntryManager
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.ui.theme.bodySmall
import com.elnevia.movies.ui.theme.body1
import com.elnevia.movies.ui.theme.Divider
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.util.AnalyticsUtility
import com.elnevia.movies.util.ElneViaUtility
import com.elnevia.movies.webservices.ApiRequestGenerator
import com.elnevia.movies.webservices.ApiRequestListener
import com.elnevia.movies.webservices.ApiRequestParameters
import kotlinx.coroutines.launch

class SignupScreen : ActivityBase(), ApiRequestListener {
   //region Variables
   //region Widgets
   private lateinit var firstName: MutableState<String>
   /**
    * Each form value is a MutableState created with remember in renderContent and copied into
    * these lateinit fields, so reading one before the first composition throws
    * UninitializedPropertyAccessException.
    */
   private lateinit var lastName: MutableState<String>
   private lateinit var email: MutableState<String>
   private lateinit var phoneNumber: MutableState<String>
   private lateinit var password: MutableState<String>
   private lateinit var confirmPassword: MutableState<String>
   private lateinit var agreeToTerms: MutableState<Boolean>
   /**
    * The Boolean error flags are set only by onSignupClicked and cleared at its start; each one
    * drives isError and decides whether its supporting text is shown.
    */
   private lateinit var firstNameError: MutableState<Boolean>
   private lateinit var lastNameError: MutableState<Boolean>
   private lateinit var emailError: MutableState<Boolean>
   /**
    * Holds the message shown under the email field when emailError is true; it is filled from a
    * string resource by the check that failed (missing or invalid), so one flag can show two
    * different messages.
    */
   private lateinit var emailFormatError: MutableState<String>
   private lateinit var phoneError: MutableState<Boolean>
   /**
    * Same pattern as emailFormatError: the text is only shown while phoneError is true, so a stale
    * message left here is harmless.
    */
   private lateinit var phoneFormatError: MutableState<String>
   private lateinit var passwordError: MutableState<Boolean>
   private lateinit var passwordFormatError: MutableState<String>
   private lateinit var confirmPasswordError: MutableState<Boolean>
   private lateinit var confirmPasswordFormatError: MutableState<String>
   /**
    * True from the moment a valid form is submitted until onResponse or onError runs; while true
    * every input, both eye buttons, the checkbox and the submit button are disabled and the
    * progress indicator is shown.
    */
   private lateinit var isPostingData: MutableState<Boolean>
   /**
    * Assigned in renderContent on every composition; the launcher callback calls signOut on it,
    * which works because the button that starts the launcher only exists after renderContent has
    * run.
    */
   private lateinit var googleSignIn: GoogleSignInClient
   //endregion

   //region FocusRequesters
   private val firstNameFocusRequester: FocusRequester = FocusRequester()
   /**
    * Each requester is attached to one input through Modifier.focusRequester in renderSignupLayer;
    * onSignupClicked calls requestFocus on the first field that fails, which needs that field to
    * be in the composition.
    */
   private val lastNameFocusRequester: FocusRequester = FocusRequester()
   private val emailFocusRequester: FocusRequester = FocusRequester()
   private val phoneFocusRequester: FocusRequester = FocusRequester()
   private val passwordFocusRequester: FocusRequester = FocusRequester()
   private val confirmPasswordFocusRequester: FocusRequester = FocusRequester()
   /**
    * Bound to the terms checkbox; it is focused only after the terms snackbar has gone, because
    * the focus call follows the suspending showSnackbar call.
    */
   private val tncFocusRequester: FocusRequester = FocusRequester()
   //endregion

   //region Google SignIn Options
   private val googleSignInOpts: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestEmail()
      .requestProfile()
      .build()
   //endregion

   //region Google SignIn Launcher
   private val googleSignInLauncher: ActivityResultLauncher<Intent> =
      registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
         //region Get SignIn account
         val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(result.data)
         //endregion

         if (task.isSuccessful) {
            // The launcher is registered as a field initializer, so it exists before the activity
            // starts, as registerForActivityResult requires. Reading task.result on a failed task
            // would throw, so it is read only in this branch; a cancelled chooser or a failed
            // sign-in changes nothing on the form and shows no message.
            val signInAccount = task.result!!
            // Only copies the account's names and email into the form; no account is created here,
            // the user still has to complete the rest and press the sign-up button.
            handleSignIn(signInAccount)
         }

         // Runs whether the sign-in worked or not, so the Google client is left signed out and the
         // form keeps only the copied values.
         googleSignIn.signOut()
      }
   //endregion
   //endregion

   //region OVERRIDES
   //region ActivityBase OVERRIDES
   @Composable
   override fun renderContent(innerPadding: PaddingValues) {
      //region Initialize widgets
      isPostingData = remember { mutableStateOf(false) }
      // remember keeps each state across recompositions, so assigning the same instances to the
      // fields again on each pass is harmless and keeps the fields pointing at the live state.
      firstName = remember { mutableStateOf("") }
      lastName = remember { mutableStateOf("") }
      email = remember { mutableStateOf("") }
      phoneNumber = remember { mutableStateOf("") }
      password = remember { mutableStateOf("") }
      confirmPassword = remember { mutableStateOf("") }
      agreeToTerms = remember { mutableStateOf(false) }
      firstNameError = remember { mutableStateOf(false) }
      lastNameError = remember { mutableStateOf(false) }
      emailError = remember { mutableStateOf(false) }
      phoneError = remember { mutableStateOf(false) }
      passwordError = remember { mutableStateOf(false) }
      confirmPasswordError = remember { mutableStateOf(false) }
      emailFormatError = remember { mutableStateOf("") }
      phoneFormatError = remember { mutableStateOf("") }
      passwordFormatError = remember { mutableStateOf("") }
      confirmPasswordFormatError = remember { mutableStateOf("") }
      //endregion

      googleSignIn = GoogleSignIn.getClient(this, googleSignInOpts)

      // The form and the Google button are separate items of one LazyColumn, both inset by the
      // padding the ActivityBase scaffold passes in.
      LazyColumn(modifier = Modifier.padding(innerPadding)) {
         item { renderSignupLayer() }
         item {
            // The factory runs when the item is first composed and builds the platform
            // SignInButton; its click is routed to onGoogleSignInClicked through a bound method
            // reference.
            AndroidView(factory = { viewContext ->
               SignInButton(viewContext).apply { setOnClickListener(this@SignupScreen::onGoogleSignInClicked) }
            })
         }
      }
   }
   /**
    * These overrides set up the ActivityBase chrome for this screen: a top bar titled with the
    * create-account string and no floating action button.
    */
   override fun showTopAppBar(): Boolean = true
   override fun tabIndex(): Int = 3
   override fun showFABButton(): Boolean = false
   override fun topAppBarTitle(): String = getString(R.string.createAccountLabel)
   //endregion

   //region Widget Actions
   private fun onGoogleSignInClicked(view: View) {
      //region Launch Google Signin Intent
      val signInIntent: Intent = googleSignIn.signInIntent
      // The result comes back in the googleSignInLauncher callback above, not here.
      googleSignInLauncher.launch(signInIntent)
      //endregion
   }
   //endregion

   //region ApiRequestListener OVERRIDES
   override fun onResponse(response: ByteArray) {
      // Cleared first so the form is re-enabled whatever happens next; on failure onError clears
      // it again, which is harmless.
      isPostingData.value = false

      try {
         // The whole parse-save-navigate sequence is inside one try, so a parse failure, a cast
         // failure or a missing id all end in onError with the form still filled in.
         val responseMap: Map<String,Any> = ElneViaUtility.parseBasicResponse(response) as Map<String,Any>

         // The id is cast to Double and truncated, so a value of 42.0 becomes 42; an id of any
         // other type throws ClassCastException, which the catch passes to onError.
         val accountId: Int = if (responseMap.containsKey("id")) {
            (responseMap["id"] as Double).toInt()
         } else {
            throw Exception("Missing node id in response")
         }

         // The user is built from the form's current values, trimmed, not from the response; only
         // the id comes from the server, and language and notifications repeat the constants sent
         // in the request.
         val user = User().apply {
            email = this@SignupScreen.email.value.trim()
            userID = accountId
            firstName = this@SignupScreen.firstName.value.trim()
            lastName = this@SignupScreen.lastName.value.trim()
            phone = this@SignupScreen.phoneNumber.value.trim()
            language = "en"
            showNotifications = true
         }

         // The account is saved before the next screen is started, so AccountCreatedScreen can
         // read it.
         UserManager(this).saveUserAccount(user)

         val intent = Intent(this, AccountCreatedScreen::class.java)
         startActivity(intent)
         // finish removes the sign-up screen from the back stack, so Back from the account-created
         // screen does not return to a filled, already submitted form.
         finish()
      } catch (err: Throwable) { onError(err) }
   }
   /**
    * Also called by onResponse for any failure it catches, so every failure path ends here.
    */
   override fun onError(error: Throwable) {
      isPostingData.value = false
      // A null or blank message is replaced by a fixed text, so the snackbar never shows an empty
      // line.
      val message: String = (if (error.message.isNullOrBlank()) "Unspecified Error" else error.message!!)
      Log.e(TAG("onError"), message, error)
      AnalyticsUtility.getInstance(this).logError(error)
      // The snackbar runs in a coroutine because showSnackbar suspends until the snackbar is
      // dismissed; the dismiss action lets the user close it.
      scope.launch {
         snackBarHostState.showSnackbar(message, withDismissAction = true)
      }
   }
   //endregion
   //endregion

   @Composable
   private fun renderSignupLayer() {
      //region Initialize layer components
      var passwordShown by remember { mutableStateOf(false) }
      // The two visibility toggles are local to this composable and only change how the text is
      // drawn; validation and the request always use the real values.
      var confirmPasswordShown by remember { mutableStateOf(false) }
      //endregion

      Column(modifier = Modifier
         .padding(20.dp)) {
         //region FirstName Input
         OutlinedTextField(
            value = firstName.value,
            onValueChange = { input ->
               val trimmed = input.trim()
               if (trimmed.isEmpty() || input.length <= 200)  { firstName.value = input.trimStart() }
            }, modifier = Modifier
               .focusRequester(firstNameFocusRequester)
               .fillMaxWidth(),
            enabled = isPostingData.value.not(),
            label = { Text("First Name") },
            placeholder = { Text("Enter your first name") },
            supportingText = {
               if (firstNameError.value) { Text(stringResource(R.string.missingFirstNameLabel), style = bodySmall) }
            },
            isError = firstNameError.value,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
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
         //endregion

         //region LastName Input
         OutlinedTextField(
            value = lastName.value,
            onValueChange = { input ->
               val trimmed = input.trim()
               if (trimmed.isEmpty() || input.length <= 200) { lastName.value = input.trimStart() }
            }, modifier = Modifier
               .padding(top = 15.dp)
               .focusRequester(lastNameFocusRequester)
               .fillMaxWidth(),
            enabled = isPostingData.value.not(),
            label = { Text("Last Name") },
            placeholder = { Text("Enter your last name") },
            supportingText = {
               if (lastNameError.value) { Text(stringResource(R.string.missingLastNameLabel), style = bodySmall) }
            },
            isError = lastNameError.value,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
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
         //endregion

         //region Email Address Input
         OutlinedTextField(value = email.value,
            onValueChange = { input ->
               val trimmed = input.trim()
               if (trimmed.isEmpty() || input.length <= 200) { email.value = trimmed }
            },
            modifier = Modifier
               .padding(top = 15.dp)
               .focusRequester(emailFocusRequester)
               .fillMaxWidth(),
            enabled = isPostingData.value.not(),
            label = { Text("Email Address") },
            placeholder = { Text("Enter your email address") },
            supportingText = {
               if (emailError.value) { Text(emailFormatError.value, style = bodySmall) }
            },
            isError = emailError.value,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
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
         //endregion

         //region Phone Number Input
         OutlinedTextField(value = phoneNumber.value,
            onValueChange = { input ->
               val trimmed = input.trim()
               if (trimmed.isEmpty() || input.all { it in '0'..'9' } && input.length <= 10) {
                  // The email and phone filters store the trimmed text, so a typed trailing space
                  // is dropped at once; the name filters drop only leading spaces, so names can
                  // hold inner spaces and are trimmed when sent. Phone input is kept only while the raw text holds
                  // digits alone and is at most 10 characters. For example, "55512" is accepted and
                  // "555-12" or "+5551" is rejected. Input that is all blank clears the field.
                  phoneNumber.value = trimmed
               }
            },
            modifier = Modifier
               .padding(top = 15.dp)
               .focusRequester(phoneFocusRequester)
               .fillMaxWidth(),
            enabled = isPostingData.value.not(),
            label = { Text("Phone Number") },
            placeholder = { Text("Enter your phone number") },
            supportingText = {
               if (phoneError.value) { Text(phoneFormatError.value, style = bodySmall) }
            },
            isError = phoneError.value,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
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
         //endregion

         //region Password Input
         OutlinedTextField(
            value = password.value,
            onValueChange = { input ->
               val trimmed = input.trim()
               if (trimmed.isEmpty() || trimmed.length <= 100) { password.value = input }
            }, modifier = Modifier
               .padding(top = 15.dp)
               .focusRequester(passwordFocusRequester)
               .fillMaxWidth(),
            enabled = isPostingData.value.not(),
            label = { Text("Password") },
            placeholder = { Text("Enter your password") },
            supportingText = { if (passwordError.value) Text(passwordFormatError.value, style = bodySmall) },
            isError = passwordError.value,
            visualTransformation = if (passwordShown) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
               IconButton(
                  onClick = { passwordShown = passwordShown.not() },
                  enabled = isPostingData.value.not()
               ) {
                  // Shows Visibility while the password is readable and VisibilityOff while it is
                  // masked; the icon has no content description.
                  Icon(
                     imageVector = if (passwordShown) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                     contentDescription = null
                  )
               }
            },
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
         //endregion

         //region Confirm Password Input
         OutlinedTextField(
            value = confirmPassword.value,
            onValueChange = { input ->
               val trimmed = input.trim()
               if (trimmed.isEmpty() || trimmed.length <= 100) { confirmPassword.value = input }
            },
            modifier = Modifier
               .padding(top = 15.dp)
               .focusRequester(confirmPasswordFocusRequester)
               .fillMaxWidth(),
            enabled = isPostingData.value.not(),
            label = { Text("Confirm Password") },
            placeholder = { Text("Re-enter your password") },
            supportingText = {
               if (confirmPasswordError.value) { Text(confirmPasswordFormatError.value, style = bodySmall) }
            },
            isError = confirmPasswordError.value,
            visualTransformation = if (confirmPasswordShown) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
               IconButton(
                  onClick = { confirmPasswordShown = confirmPasswordShown.not() },
                  enabled = isPostingData.value.not()
               ) {
                  // Same toggle as the password field, with its own flag so the two fields can be
                  // shown or masked separately.
                  Icon(
                     imageVector = if (confirmPasswordShown) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                     contentDescription = null
                  )
               }
            },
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
         //endregion

         //region Terms & Conditions Label
         Row(
            modifier = Modifier.padding(top = 15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
         ) {
            // Only this checkbox writes agreeToTerms; the result is checked in Step 7 of
            // onSignupClicked.
            Checkbox(
               checked = agreeToTerms.value,
               onCheckedChange = { check -> agreeToTerms.value = check },
               modifier = Modifier.focusRequester(tncFocusRequester),
               enabled =  isPostingData.value.not(),
               colors = CheckboxDefaults.colors(
                  checkedColor = Color.LightGray,
                  uncheckedColor = Color.LightGray,
                  checkmarkColor = Color.White,
                  disabledCheckedColor = Divider
               )
            )
            // The label text comes from a string resource and is drawn underlined beside the
            // checkbox.
            Text(
               text = stringResource(R.string.agreeToTNCLabel),
               modifier = Modifier
                  .clickable { },
               color = Color.White,
               textDecoration = TextDecoration.Underline,
               style = body1
            )
         }
         //endregion

         //region Progress Indicator
         if (isPostingData.value) {
            // Shown only while isPostingData is true, between the terms row and the disabled
            // submit button.
            CircularProgressIndicator(
               modifier = Modifier
                  .width(48.dp)
                  .padding(top = 10.dp, bottom = 10.dp)
                  .align(Alignment.CenterHorizontally),
               color = Color.White,
               trackColor = Primary
            )
         }
         //endregion

         //region Signup Button
         OutlinedButton(
            onClick = this@SignupScreen::onSignupClicked,
            modifier = Modifier
               .padding(start = 20.dp, top = 10.dp, end = 20.dp)
               .fillMaxWidth(),
            enabled = isPostingData.value.not(),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White, disabledContainerColor = Divider)
         ) { Text(stringResource(R.string.createAccountButtonLabel)) }
         //endregion
      }
   }
   //endregion

   //region METHODS
   //region Widget Actions
   private fun onSignupClicked() {
      // All flags are cleared first, so after this call at most one field shows an error: the
      // first one that fails in the order below.
      firstNameError.value = false
      lastNameError.value = false
      emailError.value = false
      phoneError.value = false
      passwordError.value = false
      confirmPasswordError.value = false

      //region Step 1: Validate First Name
      if (firstName.value.trim().isEmpty()) {
         // The name is trimmed for the check, so a name made only of spaces counts as missing;
         // every failing step sets its flag, focuses its field and returns before any later step
         // runs.
         firstNameError.value = true
         firstNameFocusRequester.requestFocus()
         return
      }
      //endregion

      //region Step 2: Validate Last Name
      if (lastName.value.trim().isEmpty()) {
         lastNameError.value = true
         lastNameFocusRequester.requestFocus()
         return
      }
      //endregion

      //region Step 3: Validate Email Address
      if (email.value.trim().isEmpty()) {
         // Empty is tested before the pattern, so a blank field shows the missing-address message
         // rather than the invalid one.
         emailError.value = true
         emailFormatError.value = getString(R.string.missingEmailAddressLabel)
         emailFocusRequester.requestFocus()
         return
      } else if (Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches().not()) {
         // Patterns.EMAIL_ADDRESS must match the whole trimmed text; "name@mail" followed by
         // nothing else is judged by that pattern, not by any rule in this class.
         emailError.value = true
         emailFormatError.value = getString(R.string.invalidEmailAddressLabel)
         emailFocusRequester.requestFocus()
         return
      }
      //endregion

      //region Step 4: Validate Phone Number
      if (phoneNumber.value.trim().isEmpty()) {
         // A blank phone gets the missing message; anything else goes on to the format check
         // below.
         phoneError.value = true
         phoneFormatError.value = getString(R.string.missingPhoneNumberLabel)
         phoneFocusRequester.requestFocus()
         return
      } else if (!phoneNumber.value.trim().all { it in '0'..'9' } || phoneNumber.value.trim().length != 10) {
         // The input filter lets through up to 10 digits, but here exactly 10 are required:
         // "5551234567" passes, while "55512", which the filter accepted, fails with the invalid
         // message.
         phoneError.value = true
         phoneFormatError.value = getString(R.string.invalidPhoneNumberLabel)
         phoneFocusRequester.requestFocus()
         return
      }
      //endregion

      //region Step 5: Validate Password
      if (password.value.trim().isEmpty()) {
         // A password made only of spaces counts as missing, even though the field can hold it.
         passwordError.value = true
         passwordFormatError.value = getString(R.string.missingPasswordLabel)
         passwordFocusRequester.requestFocus()
         return
      } else if (password.value.length < 8) {
         // The length is counted on the raw value, so spaces count: "  abcdef" has length 8 and
         // passes, while the request below sends the trimmed value.
         passwordError.value = true
         passwordFormatError.value = getString(R.string.invalidPasswordLabel)
         passwordFocusRequester.requestFocus()
         return
      }
      //endregion

      //region Step 6: Validate Confirm Password
      if (confirmPassword.value.trim().isEmpty()) {
         // The confirmation is checked for blankness by trimming, like the password.
         confirmPasswordError.value = true
         confirmPasswordFormatError.value = getString(R.string.missingConfirmPasswordLabel)
         confirmPasswordFocusRequester.requestFocus()
         return
      } else if (password.value != confirmPassword.value) {
         // The two raw strings must be equal character for character, including any leading or
         // trailing spaces.
         confirmPasswordError.value = true
         confirmPasswordFormatError.value = getString(R.string.confirmPasswordMismatchLabel)
         confirmPasswordFocusRequester.requestFocus()
         return
      }
      //endregion

      //region Step 7: Is Terms & Conditions checked?
      if (agreeToTerms.value.not()) {
         // The snackbar stays up until dismissed because its duration is Indefinite; showSnackbar
         // suspends until then, so the checkbox gets focus only after the user closes it.
         scope.launch {
            snackBarHostState.showSnackbar(getString(R.string.youNeedToAgreeToTermsLabel), withDismissAction = true, duration = SnackbarDuration.Indefinite)
            tncFocusRequester.requestFocus()
         }
         // Returns at once; the coroutine above carries on by itself, and the form stays enabled,
         // so the user can tick the box and submit again.
         return
      }
      //endregion

      //region Step 8: Signup
      isPostingData.value = true

      // From here on every check has passed; isPostingData is already true, so the form cannot be
      // submitted twice while the request runs.
      val likedContentManager = LikedContentManager(this)
      val watchLaterEntryManager = WatchLaterEntryManager(this)
      val watchRecordManager = WatchRecordManager(this)

      // The locally stored likes, watch-later entries and watch records are read here and sent
      // with the signup request.
      val likedContents: List<LikedContent> = likedContentManager.getLikeList()
      val watchLaterEntries: List<WatchLaterEntry> = watchLaterEntryManager.getWatchLaterList()
      val watchRecords: List<WatchRecord> = watchRecordManager.getWatchRecordList()

      // The request is built for the "signup" call with this activity passed in; every text field
      // is trimmed, the same way onResponse builds the saved User.
      val request = ApiRequestParameters("signup", this)
         .put("firstName", firstName.value.trim())
         .put("lastName", lastName.value.trim())
         .put("email", email.value.trim())
         .put("phone", phoneNumber.value.trim())
         .put("password", password.value.trim())
         .put("userLanguage", "en")
         .put("showNotifications", true)
         .put("likedContent", likedContents)
         .put("watchLaterContent", watchLaterEntries)
         .put("watchRecordsContent", watchRecords)

      // Runs in lifecycleScope, so the call is cancelled if the activity is destroyed; its result
      // comes back through onResponse or onError on this listener.
      lifecycleScope.launch { ApiRequestGenerator().postRequest(request, this@SignupScreen) }
      //endregion
   }
   /**
    * Overwrites only the fields the Google account provides; a null name or email leaves what the
    * user typed, and the error flags are left as they are until the next submit.
    */
   private fun handleSignIn(signInAccount: GoogleSignInAccount) {
      //region Get available account details
      val givenName: String? = signInAccount.givenName
      // Each value is trimmed before it is stored, matching the name and email filters, which
      // never keep leading spaces.
      val familyName: String? = signInAccount.familyName
      val emailAddress: String? = signInAccount.email
      //endregion

      if (givenName != null) firstName.value = givenName.trim()
      if (familyName != null) lastName.value = familyName.trim()
      if (emailAddress != null) email.value = emailAddress.trim()
   }

   /**
    * Prefixes log tags, e.g. TAG("onError") gives "ElneVia.SignupScreen.onError".
    */
   private fun TAG(msg: String): String { return "ElneVia.SignupScreen.$msg" }
   //endregion
   //endregion
}
