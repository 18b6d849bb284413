/*
 * Wraps onDismiss as a function object that forwards each call to it.
 */
package com.elnevia.movies.ui.components

internal class DismissAction(private val onDismiss: () -> Unit) : () -> Unit{
    override fun invoke() {
        onDismiss()
    }
}
