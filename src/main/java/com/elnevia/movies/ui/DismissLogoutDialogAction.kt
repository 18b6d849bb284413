/*
 * Hides the logout confirmation dialog by clearing the screen's flag, without logging out.
 */
package com.elnevia.movies.ui

class DismissLogoutDialogAction(private val screen: UserAccountScreen) : () -> Unit {
    override fun invoke() {
        screen.showConfirmLogoutDialog.value = false
    }
}
