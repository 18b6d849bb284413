/*
 * Drives the account screens as a person would: each test launches a real activity with
 * ActivityScenario, fills Compose fields by their labels, clicks, and launches the intent a screen
 * starts to reach the next one. The server keeps user records and records each request, so tests
 * check what was sent and what it stored. UserManager and the list managers show what the device
 * kept. Every test starts logged out with one anonymous like, watch-later entry and watch record,
 * which sign-up and log-in upload.
 */
package com.elnevia.movies.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.elnevia.movies.R
import com.elnevia.movies.freshDevice
import com.elnevia.movies.entities.LikedContent
import com.elnevia.movies.entities.User
import com.elnevia.movies.entities.WatchLaterEntry
import com.elnevia.movies.entities.WatchRecord
import com.elnevia.movies.managers.LikedContentManager
import com.elnevia.movies.managers.MovieManager
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.managers.WatchLaterEntryManager
import com.elnevia.movies.managers.WatchRecordManager
import com.elnevia.movies.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper.getMainLooper

/** Sign up, log in, account changes and log out, each from the screen a person starts it on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class AccountsTest {
    /**
     * An empty rule launches nothing; Compose finds the content of whichever activity the test
     * launches.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StandInServer
    /**
     * getUserAccount() returning null is how these tests tell that the device is logged out.
     */
    private val users = UserManager(app)

    @Before
    fun setUp() {
        server = freshDevice(app)
        // Logging out before seeding leaves the three items with no user attached.
        users.logout()
        // one anonymous like, watch-later entry and watch record on the device
        LikedContentManager(app).synchronizeLikes(listOf(LikedContent().apply { movieID = 101 }))
        WatchLaterEntryManager(app).synchronizeWatchLaterEntries(listOf(WatchLaterEntry().apply { movieID = 102 }))
        WatchRecordManager(app).synchronizeWatchRecordEntries(listOf(WatchRecord().apply { movieID = 103; watchPosition = 5000; totalContentDuration = 60000 }))
    }

    private fun str(id: Int) = app.getString(id)
    /**
     * The node must both accept text and show the label, so plain text with the same words is
     * skipped; the field's whole content is replaced.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    /**
     * onNodeWithText needs exactly one match, so the click fails when the text appears twice.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Waits until at least one node shows the text.
     */
    private fun shows(text: String) = compose.await(text) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Polls the main looper only (a posting form spins a progress indicator, so Compose never idles). */
    private fun settle(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // runCatching counts a throwing condition as not yet met, so lookups that fail
        // mid-transition keep the loop going until the 20-second limit.
        while (!runCatching(condition).getOrDefault(false)) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            shadowOf(getMainLooper()).idle(); Thread.sleep(50)
        }
    }

    /** Clicks [text] on [from] and starts the screen it opens (the first one closed). */
    private inline fun <reified A : android.app.Activity> open(from: ActivityScenario<*>, text: String, keep: Boolean = false): ActivityScenario<A> {
        click(text)
        // !! fails the test when the click started nothing.
        val next = startedBy(from)!!
        assertEquals(A::class.java.name, next.component!!.className)
        // With keep, the first screen only drops to CREATED so it can be resumed later; otherwise
        // it is closed before the next one launches.
        if (keep) from.moveToState(Lifecycle.State.CREATED) else from.close()
        return ActivityScenario.launch(next)
    }

    /**
     * Saves user 1 on the device only, without a server call; 9876543210 is also the phone the
     * server matches to user 1 in the log-in and taken-phone tests.
     */
    private fun loggedIn() = users.saveUserAccount(User().apply {
        userID = 1; firstName = "Demo"; lastName = "User"; email = "demo@example.com"; phone = "9876543210"
    })

    @Test
    fun signUpChecksTheFormThenUploadsLocalListsAndOpensAccountCreated() {
        // The register label is looked up upper-cased, as the screen shows it.
        val signup = open<SignupScreen>(ActivityScenario.launch<UserLoginScreen>(intentOf<UserLoginScreen>()), str(R.string.registerLabel).uppercase())
        val create = str(R.string.createAccountButtonLabel)
        // An empty form stops first at the missing first name.
        click(create)
        shows(str(R.string.missingFirstNameLabel))
        type("First Name", "Ada"); type("Last Name", "Lovelace"); type("Email Address", "ada@example")
        type("Phone Number", "9123456789"); type("Password", "secret123"); type("Confirm Password", "secret124")
        click(create)
        shows(str(R.string.invalidEmailAddressLabel))
        type("Email Address", "ada@example.com")
        click(create)
        shows(str(R.string.confirmPasswordMismatchLabel))
        type("Confirm Password", "secret123")
        // The only toggleable node is ticked last; no signup request has gone out yet, so every
        // check above ran on the device.
        compose.onNode(isToggleable()).performClick()
        assertTrue(server.requests("signup").isEmpty())

        click(create)
        var next: android.content.Intent? = null
        // Compose doesn't idle while the form posts, so settle polls the main looper; next ?:
        // keeps the first intent found instead of losing it on a later call.
        settle("AccountCreatedScreen") { next = next ?: startedBy(signup); next != null }
        assertEquals(AccountCreatedScreen::class.java.name, next!!.component!!.className)
        val body = server.requests("signup").single().body!!
        // Each seeded item goes up in its own list, one item per list.
        assertEquals(listOf(101, 102, 103), listOf("likedContent", "watchLaterContent", "watchRecordsContent")
            .map { body.getAsJsonArray(it).single().asJsonObject["movieID"].asInt })
        // The new account is user 2 on the server, its password stored as typed, and the device
        // keeps the same id and details.
        assertEquals("secret123", server.users[2]!!["password"].asString)
        users.getUserAccount()!!.let { assertEquals(listOf(2, "Ada", "ada@example.com", "9123456789"), listOf(it.userID, it.firstName, it.email, it.phone)) }
    }

    @Test
    fun signUpWithATakenPhoneShowsTheServersError() {
        ActivityScenario.launch<SignupScreen>(intentOf<SignupScreen>())
        type("First Name", "Ada"); type("Last Name", "Lovelace"); type("Email Address", "ada@example.com")
        // 9876543210 already belongs to the server's user 1.
        type("Phone Number", "9876543210"); type("Password", "secret123"); type("Confirm Password", "secret123")
        compose.onNode(isToggleable()).performClick()
        click(str(R.string.createAccountButtonLabel))
        shows("An account with this phone number already exists")
        // The server's error leaves the device logged out.
        assertNull(users.getUserAccount())
    }

    @Test
    fun logInFromTheMoreTabMergesTheServersLists() {
        // While logged out the More tab shows the guest row, and clicking it opens the log-in
        // screen.
        val login = open<UserLoginScreen>(ActivityScenario.launch<MoreOptionsScreen>(intentOf<MoreOptionsScreen>()), str(R.string.guestLabel))
        type(str(R.string.phoneNumberLabel), "9876543210"); type(str(R.string.passwordLabel), "wrongpass")
        click(str(R.string.loginLabel).uppercase())
        // A wrong password shows the server's message and stores no account.
        shows("Invalid phone number or password")
        assertNull(users.getUserAccount())

        type(str(R.string.passwordLabel), "password123")
        click(str(R.string.loginLabel).uppercase())
        // settle rather than compose.await, because the form's progress indicator keeps Compose
        // from idling.
        settle("the login") { users.getUserAccount() != null }
        assertEquals(1, users.getUserAccount()!!.userID)
        // the device's items went up and come back with the account's own (105, 106, 109)
        assertEquals(setOf(101, 105), LikedContentManager(app).getLikeList().map { it.movieID }.toSet())
        assertEquals(setOf(102, 106), WatchLaterEntryManager(app).getWatchLaterList().map { it.movieID }.toSet())
        assertEquals(setOf(103, 109), WatchRecordManager(app).getWatchRecordList().map { it.movieID }.toSet())
        // The movies behind the account's own items are stored too, so MovieManager finds all
        // three.
        assertEquals(setOf(105, 106, 109), MovieManager(app).getMoviesByIds(listOf(105, 106, 109)).map { it.movieID }.toSet())
    }

    @Test
    fun accountRowsChangeNamePhoneEmailAndPassword() {
        loggedIn()
        val account = ActivityScenario.launch<UserAccountScreen>(intentOf<UserAccountScreen>())
        // Waits until done() yields expected, then closes the change screen; row only labels the
        // timeout message.
        fun <T> change(row: Int, screen: ActivityScenario<*>, done: () -> T, expected: T) {
            compose.await("change from row $row") { done() == expected }
            screen.close()
        }
        open<ChangeProfileNameScreen>(account, str(R.string.changeYourProfileNameLabel), keep = true).let {
            // A first name of one space counts as missing.
            type(str(R.string.firstNameLabel), " ")
            click(str(R.string.submitLabel)); shows(str(R.string.missingFirstNameLabel))
            type(str(R.string.firstNameLabel), "Ada"); type(str(R.string.lastNameLabel), "Lovelace")
            click(str(R.string.submitLabel))
            change(0, it, { users.getUserAccount()?.run { "$firstName $lastName" } }, "Ada Lovelace")
        }
        // The account screen was kept at CREATED; resuming it brings its rows back for the next
        // click.
        account.moveToState(Lifecycle.State.RESUMED)
        open<ChangePhoneNumberScreen>(account, str(R.string.changeYourPhoneNumberLabel), keep = true).let {
            // A five-digit number fails the phone check.
            type("Phone Number", "91234")
            click("Submit"); shows(str(R.string.invalidPhoneNumberLabel))
            type("Phone Number", "9123456789"); click("Submit")
            change(1, it, { users.getUserAccount()?.phone }, "9123456789")
        }
        account.moveToState(Lifecycle.State.RESUMED)
        open<ChangeEmailAddressScreen>(account, str(R.string.changeYourEmailAddressLabel), keep = true).let {
            type(str(R.string.emailAddressLabel), "ada@example.com"); click(str(R.string.submitLabel))
            change(2, it, { users.getUserAccount()?.email }, "ada@example.com")
        }
        account.moveToState(Lifecycle.State.RESUMED)
        open<ChangePasswordScreen>(account, str(R.string.changeYourPasswordLabel), keep = true).let {
            // The server refuses a wrong current password; with the right one, user 1's stored
            // password becomes secret123.
            type(str(R.string.currentPasswordLabel), "wrongpass"); type(str(R.string.newPasswordLabel), "secret123")
            type(str(R.string.confirmNewPasswordLabel), "secret123"); click(str(R.string.changeLabel2))
            shows("Old password is incorrect")
            type(str(R.string.currentPasswordLabel), "password123"); click(str(R.string.changeLabel2))
            change(3, it, { server.users[1]!!["password"].asString }, "secret123")
        }
        // All four change requests carry user 1's id, and the server's record ends with the new
        // name, phone and email.
        val sent = listOf("change-profile-name", "change-phone-number", "change-email-address", "change-password").flatMap { server.requests(it) }
        assertEquals(setOf(1), sent.map { it.body!!["userID"].asInt }.toSet())
        assertEquals(listOf("Ada", "Lovelace", "9123456789", "ada@example.com"), server.users[1]!!.let { u -> listOf("firstName", "lastName", "phone", "email").map { u[it].asString } })
    }

    @Test
    fun logOutRemovesTheUserKeepsTheListsAndShowsTheGuestRow() {
        loggedIn()
        val more = ActivityScenario.launch<MoreOptionsScreen>(intentOf<MoreOptionsScreen>())
        // The More tab's row shows the saved user's first and last name.
        val account = open<UserAccountScreen>(more, "Demo User", keep = true)
        click(str(R.string.logoutLabel))
        click(str(R.string.yesLabel))
        // Confirming with yes clears the device account; await waits for that.
        compose.await("the logout") { users.getUserAccount() == null }
        shows(str(R.string.loggedOutOfAccountLabel))
        compose.onNodeWithText(str(R.string.yesLabel)).assertDoesNotExist()
        // Logging out keeps the device's like and watch record.
        assertEquals(listOf(101), LikedContentManager(app).getLikeList().map { it.movieID })
        assertEquals(listOf(103), WatchRecordManager(app).getWatchRecordList().map { it.movieID })
        account.close(); more.close()
        // A fresh More screen shows the guest row again.
        ActivityScenario.launch<MoreOptionsScreen>(intentOf<MoreOptionsScreen>())
        shows(str(R.string.guestLabel))
    }
}
