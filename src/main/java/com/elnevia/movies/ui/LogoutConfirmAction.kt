/*
 * Handles a confirmed logout: it hides the confirmation dialog first, then logs out the account
 * for the stored email.
 */
package com.elnevia.movies.ui

class LogoutConfirmAction(
    private val screen: UserAccountScreen,
    private val email: String
) : () -> Unit {
    override fun invoke() {
        screen.showConfirmLogoutDialog.value = false
        screen.logoutUser(email)
    }
}
