/*
 * Renders an account-and-options screen: a profile header that switches between the signed-in
 * user's details and a guest prompt, a list of rows that open other activities, and a footer with
 * the app version and a credit line. Login state is held in a Compose MutableState that is created
 * on the first composition and refreshed in onResume, so returning from the login or account
 * screen redraws the header. Each row is built from an OptionItem, and tapping it starts that
 * item's activity with an explicit Intent. The version and footer text are computed once per
 * context and cached with remember.
 */
package com.elnevia.movies.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.preference.PreferenceManager
import com.elnevia.movies.R
import com.elnevia.movies.entities.User
import com.elnevia.movies.managers.UserManager
import com.elnevia.movies.ui.theme.dashboardContentTitleStyle
import com.elnevia.movies.ui.theme.Divider
import com.elnevia.movies.ui.theme.Primary
import com.elnevia.movies.ui.theme.Secondary
import com.elnevia.movies.ui.theme.TextPrimary
import com.elnevia.movies.ui.theme.TextSecondary
class MoreOptionsScreen : ActivityBase() {

    /**
     * One manager per screen instance, read both while composing the header and again in onResume.
     */
    private val userAccountManager = UserManager(this)

    /**
     * Assigned inside renderContent, so it stays unset until the first composition runs; onResume
     * checks isInitialized before writing to it.
     */
    private lateinit var isUserLoggedIn: MutableState<Boolean>

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {

        // remember keeps the same state object across recompositions, so the login check runs only
        // on the first composition. Later changes come only from onResume.
        isUserLoggedIn = remember {
            mutableStateOf(
                userAccountManager
                    .isUserLoggedIn()
            )
        }

        // The options are emitted as one lazy item, so the whole list scrolls as a single block.
        // The padding is applied before the background, so the outer margins are not filled with
        // the Primary colour.
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .padding(16.dp)
                .background(Primary)
        ) {
            // The profile header and the options block are two separate lazy items that scroll
            // together with the rest of the list.
            item {
                ProfileSection()
            }
            item {
                OptionsList()
            }
        }
    }

    @Composable
    private fun ProfileSection() {
        // Reading value here subscribes this composable to the state. When onResume flips it, only
        // this header recomposes and switches branch.
        if (isUserLoggedIn.value) {
            LoggedInProfile()
        } else {
            LoggedOutProfile()
        }
    }

    @Composable
    private fun LoggedInProfile() {
        // Fetched on every recomposition of the logged-in header, so edits made on the account
        // screen show up once the header recomposes.
        val user = userAccountManager.getUserAccount() as User
        // Remembered so the pressed and ripple state of the row survives recomposition.
        val interactionSource = remember { MutableInteractionSource() }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(
                        color = Divider
                    )
                ) {
                    // Navigate to user account screen
                    val intent =
                        Intent(this@MoreOptionsScreen, UserAccountScreen::class.java)
                    // The new activity sits on top of this one, so this screen's onResume runs
                    // again when the user comes back.
                    startActivity(intent)
                }
                .padding(horizontal = 0.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.account_box_icon), // Profile picture placeholder
                contentDescription = "Profile Picture",
                modifier = Modifier
                    .size(60.dp)
                    .clip(CircleShape),
                colorFilter = ColorFilter.tint(Divider)
            )

            Spacer(Modifier.width(16.dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "${user.firstName} ${user.lastName}",
                    color = TextPrimary,
                    style = dashboardContentTitleStyle
                )
                Text(
                    text = user.email,
                    modifier = Modifier.padding(top = 4.dp),
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // The weighted spacer takes up all the leftover width, which pins the arrow icon to
            // the end of the row.
            Spacer(Modifier.weight(1f))

            Icon(
                painter = painterResource(R.drawable.right_arrow_icon),
                contentDescription = "View Profile",
                tint = Divider
            )
        }
    }

    @Composable
    private fun LoggedOutProfile() {
        // Same layout as the logged-in header, but the text comes from string resources and a tap
        // opens the login screen instead.
        val interactionSource = remember { MutableInteractionSource() }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(
                        color = Divider
                    )
                ) {
                    // Navigate to login screen
                    val intent = Intent(this@MoreOptionsScreen, UserLoginScreen::class.java)
                    // After a successful login and return, onResume sets isUserLoggedIn to true,
                    // and the header switches to LoggedInProfile.
                    startActivity(intent)
                }
                .padding(horizontal = 0.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.account_box_icon), // Profile picture placeholder
                contentDescription = "Profile Picture",
                modifier = Modifier
                    .size(60.dp)
                    .clip(CircleShape),
                colorFilter = ColorFilter.tint(Divider)
            )

            Spacer(Modifier.width(16.dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.guestLabel),
                    color = TextPrimary,
                    style = dashboardContentTitleStyle
                )
                Text(
                    text = stringResource(R.string.youAreNotLoggedInLabel),
                    modifier = Modifier.padding(top = 4.dp),
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            Spacer(Modifier.weight(1f))

            Icon(
                painter = painterResource(R.drawable.right_arrow_icon),
                contentDescription = "Sign In",
                tint = Divider
            )
        }
    }

    @Composable
    fun OptionsList() {

        val context = LocalContext.current

        // App version (remembered per context)
        val version = remember(context) {
            try {
                val pm = context.packageManager
                val pkg = context.packageName
                // API 33 and newer use the PackageInfoFlags overload. Older versions only have the
                // int-flag overload, which is deprecated, hence the suppression.
                @Suppress("DEPRECATION")
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
                else pm.getPackageInfo(pkg, 0))
                    .versionName ?: "Unknown"
            } catch (e: Throwable) {
                "Unknown"
            }
        }

        // "Powered By" (from settings, with a fallback)
        val poweredBy = remember(context) {
            // A missing or blank preference falls back to the fixed text. A stored two-character
            // backslash-n sequence is turned into a real line break, so "A\nB" saved literally
            // shows as two lines.
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_powered_by_text", null)
                ?.takeIf { it.isNotBlank() }
                ?.replace("\\n", "\n")
                ?: "Powered by Reelhouse / Northlight"
        }

        // The order here is the order on screen. An entry with a null activity class still draws a
        // tappable row, but the tap opens nothing.
        val options = listOf(
            OptionItem(
                R.drawable.videos_you_watched_icon,
                R.string.videosYouWatchedLabel,
                WatchedVideosListScreen::class.java
            ),
            OptionItem(
                R.drawable.liked_videos_icon,
                R.string.videosYouLikedLabel,
                LikedVideosScreen::class.java
            ),
            OptionItem(
                R.drawable.watch_later_videos_icon,
                R.string.yourWatchLaterVideosLabel,
                WatchLaterVideosScreen::class.java
            ),
            OptionItem(R.drawable.your_playlists_icon, R.string.yourPlayListsLabel, null),
            OptionItem(
                R.drawable.videos_you_watched_icon,
                R.string.downloads,
                DownloadsScreen::class.java
            ),
            OptionItem(R.drawable.filter, R.string.search, SearchContentScreen::class.java)

        )

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Every row is followed by an 8dp gap, and the 24dp spacer after the loop adds to the
            // last one, giving 32dp above the footer.
            options.forEach { option ->
                OptionRow(option)
                Spacer(Modifier.height(8.dp))
            }
            Spacer(Modifier.height(24.dp))


            // --- Footer ---
            Text(
                text = "Version $version",
                modifier = Modifier
                    .fillMaxWidth(),
                color = TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            Text(
                text = poweredBy,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                color = TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )

        }
    }

    @Composable
    private fun OptionRow(option: OptionItem) {

        // Responsive padding and icon size based on screen width
        val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp
        // The width buckets are inclusive at their upper edge. A 320dp screen gets 12dp padding
        // and an 18dp icon, a 360dp screen gets 18dp and 20dp, and a 600dp screen gets 24dp and
        // 24dp.
        val horizontalPadding = when {
            screenWidthDp <= 320.dp -> 12.dp
            screenWidthDp <= 480.dp -> 18.dp
            else -> 24.dp
        }
        val iconSize = when {
            screenWidthDp <= 320.dp -> 18.dp
            screenWidthDp <= 480.dp -> 20.dp
            else -> 24.dp
        }

        val interactionSource = remember { MutableInteractionSource() }
        // The background comes before clickable and padding comes after it, so the whole padded,
        // rounded row is both filled and touchable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Secondary, RoundedCornerShape(12.dp)) // Background with rounded corners
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(
                        color = Divider
                    )
                ) {
                    // For an item with a null class the ripple still plays, but let skips the
                    // Intent and nothing starts.
                    option.activityClass
                        ?.let { activityClass ->
                            val intent = Intent(
                                this@MoreOptionsScreen,
                                activityClass
                            )
                            startActivity(intent)
                        }
                }
                .padding(horizontalPadding), // Responsive padding
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(option.iconResId),
                contentDescription = null,
                tint = Divider,
                modifier = Modifier.size(iconSize) // Responsive icon size
            )
            // The gap after the icon uses the same bucketed value as the row padding, so it
            // shrinks on narrow screens too.
            Spacer(Modifier.width(horizontalPadding)) // Responsive spacing
            Text(
                text = stringResource(option.labelResId),
                color = TextPrimary,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Normal
                )
            )
            Spacer(Modifier.weight(1f)) // Push remaining content to the end
            // The arrow's description repeats the row label, so accessibility services announce a
            // target for each row even though the leading icon has none.
            Icon(
                painter = painterResource(R.drawable.right_arrow_icon),
                contentDescription = "Go to ${stringResource(option.labelResId)}",
                tint = Divider,
                modifier = Modifier.size(iconSize) // Responsive icon size
            )
        }
    }

    override fun topAppBarTitle(): String {
        // Read from resources on each call, so it follows the current locale.
        return getString(R.string.yourActivityLabel)
    }

    override fun onResume() {
        // When the user comes back from the login or account screen, this writes the fresh login
        // state into the composed state, and the header recomposes.
        super.onResume()

        if (::isUserLoggedIn.isInitialized) {
            isUserLoggedIn.value = userAccountManager
                .isUserLoggedIn()
        }
    }

    /**
     * A plain value holder for one row: drawable and string resource ids plus an optional target
     * activity. Null means the row has no destination.
     */
    data class OptionItem(
        val iconResId: Int,
        val labelResId: Int,
        val activityClass: Class<*>?
    )

    override fun showFABButton(): Boolean {
        /**
         * This screen hides the floating action button that the base activity otherwise offers.
         */
        return false
    }

    override fun tabIndex(): Int {
        // A constant tab position reported to the base activity for this screen.
        return 3
    }
}
