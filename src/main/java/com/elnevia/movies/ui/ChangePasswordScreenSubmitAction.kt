/*
 * A callback object that forwards a submit click to the screen's onSubmitClicked.
 */
package com.elnevia.movies.ui

private class ChangePasswordScreenSubmitAction(private val screen: ChangePasswordScreen) : () -> Unit {
    override fun invoke() { screen.onSubmitClicked() }
}
