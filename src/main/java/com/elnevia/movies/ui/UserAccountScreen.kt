/*
 * Builds an account settings screen as a lazy list of five rows. Four rows open other screens by
 * explicit Intent, and the fifth asks the user to confirm logout. Every row uses the same layout:
 * an icon, a label and an arrow with weights 2.5, 6.0 and 1.5. Logout runs through the
 * showConfirmLogoutDialog flag: renderContent assigns it first, the logout row sets it to true,
 * and renderContent then composes the confirmation dialog, whose dismiss clears it again.
 * logoutUser signs out through UserManager, shows a snackbar on the inherited coroutine scope, and
 * finishes the activity only after that.
 */
package com.elnevia.movies.ui

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnevia.movies.R
import com.elnevia.movies.entities.User
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.ui.theme.body1
import com.elnevia.movies.ui.theme.Divider
import com.elnevia.movies.ui.theme.dashboardContentTitleStyle
import com.elnevia.movies.ui.theme.PopupButtonTextColor
import com.elnevia.movies.ui.theme.Secondary
import kotlinx.coroutines.launch

class UserAccountScreen : ActivityBase()
{
    /**
     * Shared by several composables and assigned only in renderContent, so reading it before the
     * first composition throws UninitializedPropertyAccessException. The property and the
     * showConfirmLogoutDialog() function share a name, and Kotlin tells them apart by the call
     * parentheses.
     */
    internal lateinit var showConfirmLogoutDialog : MutableState<Boolean>

    @Composable
    override fun renderContent(innerPadding: PaddingValues)
    {
        // remember returns the same state object on every recomposition, so reassigning the field
        // each time keeps one flag alive. With a fresh mutableStateOf on each pass, the flag would
        // drop back to false and the dialog could not stay open.
        showConfirmLogoutDialog = remember { mutableStateOf(false) }

        // The innerPadding passed in is applied first and 8dp more inside it, so every row sits
        // inset from the screen edges.
        LazyColumn(
            modifier = Modifier.padding(innerPadding).padding(8.dp)
        )
        {
            // Item order fixes the on-screen order from top to bottom: profile name, phone number,
            // password, email address, logout. Each row is its own lazy item, composed as it
            // enters the viewport.
            item { this@UserAccountScreen.renderChangeProfileNameLayer() }
            item { this@UserAccountScreen.renderChangePhoneNumberLayer() }
            item { this@UserAccountScreen.renderChangePasswordLayer() }
            item { this@UserAccountScreen.renderChangeEmailAddressLayer() }
            item { this@UserAccountScreen.renderLogoutLayer() }
        }

        // Reading .value here subscribes renderContent to the flag. Setting the flag to true in
        // the logout row triggers a recomposition that adds the dialog, and setting it to false
        // removes it. The dialog sits outside the LazyColumn, so it does not scroll with the rows.
        if(showConfirmLogoutDialog.value)
        {
            this@UserAccountScreen.showConfirmLogoutDialog()
        }
    }

    @Composable
    internal fun renderChangeProfileNameLayer()
    {
        // Kept across recompositions so the ripple's press state stays tied to one stable source.
        val interactionSource = remember { MutableInteractionSource() }

        // Modifier order matters here. Background and the rounded border come before clickable, so
        // the ripple covers the whole row. A tap starts ChangeProfileNameScreen without finishing
        // this activity, so Back returns here. This first row has no top padding, while each later
        // row adds 12dp above itself as the gap.
        Row(
            modifier = Modifier.fillMaxWidth().background(Secondary).border(width = 1.dp, color = Secondary, shape = RoundedCornerShape(12.dp)).clickable(interactionSource = interactionSource, indication = ripple(color = Divider)) { this@UserAccountScreen.startActivity(Intent(this@UserAccountScreen, ChangeProfileNameScreen::class.java)) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        )
        {
            // The three weights sum to 10, so the icon, label and arrow columns take 25%, 60% and
            // 15% of the row. On a 320dp row that is 80dp, 192dp and 48dp. The Row's Top alignment
            // is overridden for each column by align(CenterVertically).
            Column(
                modifier = Modifier.weight(2.5f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                // contentDescription is null, so accessibility services skip the icon and announce
                // only the label text.
                Icon(
                    modifier = Modifier.align(Alignment.Start).padding(start = 5.dp),
                    painter = painterResource(id = R.drawable.change_profile_name_icon),
                    contentDescription = null,
                    tint = Divider
                )
            }

            Column(
                modifier = Modifier.weight(6.0f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Text(
                    text = stringResource(id = R.string.changeYourProfileNameLabel),
                    color = Color.White,
                    style = body1
                )
            }

            Column(
                modifier = Modifier.weight(1.5f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                // align(End) overrides the column's Start alignment for this child, pushing the
                // arrow to the right edge with 5dp of padding.
                Icon(
                    modifier = Modifier.align(Alignment.End).padding(end = 5.dp),
                    painter = painterResource(R.drawable.right_arrow_icon),
                    contentDescription = null,
                    tint = Divider
                )
            }
        }
    }

    @Composable
    internal fun renderChangePhoneNumberLayer()
    {
        val interactionSource = remember { MutableInteractionSource() }

        // Same layout as the profile-name row, except for the leading padding(top = 12.dp).
        // Because it comes before background, that 12dp strip stays uncoloured and separates this
        // row from the one above. A tap opens ChangePhoneNumberScreen.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp).background(Secondary).border(width = 1.dp, color = Secondary, shape = RoundedCornerShape(12.dp)).clickable(interactionSource = interactionSource, indication = ripple(color = Divider)) { this@UserAccountScreen.startActivity(Intent(this@UserAccountScreen, ChangePhoneNumberScreen::class.java)) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        )
        {
            Column(
                modifier = Modifier.weight(2.5f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Icon(
                    modifier = Modifier.align(Alignment.Start).padding(start = 5.dp),
                    painter = painterResource(id = R.drawable.change_phone_number_icon),
                    contentDescription = null,
                    tint = Divider
                )
            }

            Column(
                modifier = Modifier.weight(6.0f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Text(
                    text = stringResource(id = R.string.changeYourPhoneNumberLabel),
                    color = Color.White,
                    style = body1
                )
            }

            Column(
                modifier = Modifier.weight(1.5f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Icon(
                    modifier = Modifier.align(Alignment.End).padding(end = 5.dp),
                    painter = painterResource(R.drawable.right_arrow_icon),
                    contentDescription = null,
                    tint = Divider
                )
            }
        }
    }

    @Composable
    internal fun renderChangePasswordLayer()
    {
        val interactionSource = remember { MutableInteractionSource() }

        // Same structure as the phone-number row, including the 12dp gap above; a tap opens
        // ChangePasswordScreen.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp).background(Secondary).border(width = 1.dp, color = Secondary, shape = RoundedCornerShape(12.dp)).clickable(interactionSource = interactionSource, indication = ripple(color = Divider)) { this@UserAccountScreen.startActivity(Intent(this@UserAccountScreen, ChangePasswordScreen::class.java)) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        )
        {
            Column(
                modifier = Modifier.weight(2.5f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Icon(
                    modifier = Modifier.align(Alignment.Start).padding(start = 5.dp),
                    painter = painterResource(id = R.drawable.change_password_icon),
                    contentDescription = null,
                    tint = Divider
                )
            }

            Column(
                modifier = Modifier.weight(6.0f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Text(
                    text = stringResource(id = R.string.changeYourPasswordLabel),
                    color = Color.White,
                    style = body1
                )
            }

            Column(
                modifier = Modifier.weight(1.5f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Icon(
                    modifier = Modifier.align(Alignment.End).padding(end = 5.dp),
                    painter = painterResource(R.drawable.right_arrow_icon),
                    contentDescription = null,
                    tint = Divider
                )
            }
        }
    }

    @Composable
    internal fun renderChangeEmailAddressLayer()
    {
        val interactionSource = remember { MutableInteractionSource() }

        // Same structure again with the 12dp gap; a tap opens ChangeEmailAddressScreen.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp).background(Secondary).border(width = 1.dp, color = Secondary, shape = RoundedCornerShape(12.dp)).clickable(interactionSource = interactionSource, indication = ripple(color = Divider)) { this@UserAccountScreen.startActivity(Intent(this@UserAccountScreen, ChangeEmailAddressScreen::class.java)) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        )
        {
            Column(
                modifier = Modifier.weight(2.5f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Icon(
                    modifier = Modifier.align(Alignment.Start).padding(start = 5.dp),
                    painter = painterResource(id = R.drawable.change_email_address_icon),
                    contentDescription = null,
                    tint = Divider
                )
            }

            Column(
                modifier = Modifier.weight(6.0f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Text(
                    text = stringResource(id = R.string.changeYourEmailAddressLabel),
                    color = Color.White,
                    style = body1
                )
            }

            Column(
                modifier = Modifier.weight(1.5f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Icon(
                    modifier = Modifier.align(Alignment.End).padding(end = 5.dp),
                    painter = painterResource(R.drawable.right_arrow_icon),
                    contentDescription = null,
                    tint = Divider
                )
            }
        }
    }

    @Composable
    internal fun renderLogoutLayer()
    {
        val interactionSource = remember { MutableInteractionSource() }

        // Unlike the other rows, a tap starts no activity. It only sets the shared flag, and
        // renderContent shows the confirmation dialog on its next recomposition. This depends on
        // renderContent having assigned the flag first, which holds because this row is composed
        // inside it.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp).background(Secondary).border(width = 1.dp, color = Secondary, shape = RoundedCornerShape(12.dp)).clickable(interactionSource = interactionSource, indication = ripple(color = Divider)) { showConfirmLogoutDialog.value = true },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        )
        {
            Column(
                modifier = Modifier.weight(2.5f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Icon(
                    modifier = Modifier.align(Alignment.Start).padding(start = 5.dp),
                    painter = painterResource(id = R.drawable.logout_icon),
                    contentDescription = null,
                    tint = Divider
                )
            }

            Column(
                modifier = Modifier.weight(6.0f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Text(
                    text = stringResource(id = R.string.logoutLabel),
                    color = Color.White,
                    style = body1
                )
            }

            Column(
                modifier = Modifier.weight(1.5f).padding(top = 8.dp, bottom = 8.dp).align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            )
            {
                Icon(
                    modifier = Modifier.align(Alignment.End).padding(end = 5.dp),
                    painter = painterResource(R.drawable.right_arrow_icon),
                    contentDescription = null,
                    tint = Divider
                )
            }
        }
    }

    @Composable
    private fun showConfirmLogoutDialog()
    {
        // Read each time the dialog composes. The cast throws if getUserAccount returns null or
        // something that is not a User, so the dialog expects a signed-in account.
        val userAccount = UserManager(this).getUserAccount() as User
        val email = userAccount.email
        // email fills the format argument of confirmLogoutLabel, so the message names the account
        // being signed out. The same email is handed to LogoutConfirmAction below.
        val dialogMessage = stringResource(id = R.string.confirmLogoutLabel, email)
        val dialogTitle = stringResource(id = R.string.confirmLogoutTitleLabel)

        // onDismissRequest fires on Back or on a tap outside the dialog, and clearing the flag
        // removes the dialog on the next recomposition of renderContent. The Yes and No buttons
        // take their onClick handlers from LogoutConfirmAction and DismissLogoutDialogAction, each
        // built with this activity.
        AlertDialog(
            onDismissRequest = { this.showConfirmLogoutDialog.value = false },
            confirmButton = { Button(onClick = LogoutConfirmAction(this, email)) {
                Text(
                    text = stringResource(id = R.string.yesLabel),
                    modifier = Modifier.padding(start = 3.dp, end = 3.dp),
                    color = PopupButtonTextColor,
                    style = body1
                )
            }},
            modifier = Modifier.padding(start = 20.dp, end = 20.dp),
            dismissButton = { Button(onClick = DismissLogoutDialogAction(this)) {
                Text(
                    text = stringResource(id = R.string.noLabel),
                    modifier = Modifier.padding(start = 3.dp, end = 3.dp),
                    color = PopupButtonTextColor,
                    style = body1
                )
            }},
            title = { Text(
                text = dialogTitle,
                modifier = Modifier.padding(start = 5.dp, end = 5.dp),
                color = Color.White,
                style = dashboardContentTitleStyle
            )},
            text = { Text(
                text = dialogMessage,
                modifier = Modifier.padding(start = 5.dp, end = 5.dp),
                color = Color.White,
                style = body1
            )}
        )
    }

    /**
     * logout() is called synchronously, before the coroutine is launched. So it has returned
     * before any snackbar shows, and it does not depend on the coroutine ever running.
     */
    internal fun logoutUser(email : String)
    {
        val userManager = UserManager(this)
        userManager.logout()

        // showSnackbar suspends until the snackbar is dismissed or times out, so finish() runs
        // only after that and the message stays visible on this screen. withDismissAction = true
        // adds a close action, which lets the user end the wait early.
        this.scope.launch {
            // getString is used instead of stringResource because this lambda runs in a coroutine,
            // outside composition.
            val logoutMessage = this@UserAccountScreen.getString(R.string.loggedOutOfAccountLabel)
            this@UserAccountScreen.snackBarHostState.showSnackbar(logoutMessage, withDismissAction = true)
            this@UserAccountScreen.finish()
        }
    }

    /**
     * The three overrides supply fixed per-screen values through ActivityBase members: no floating
     * action button, a title read from string resources each time it is requested, and tab index
     * 3.
     */
    override fun showFABButton(): Boolean = false

    override fun topAppBarTitle(): String = this.getString(R.string.yourAccountLabel)

    override fun tabIndex(): Int = 3
}
