/*
 * A single shared () -> Unit instance whose invocation does nothing and returns immediately.
 */
package com.elnevia.movies.ui.components

internal object NoOpHeaderAction : () -> Unit {
    override fun invoke() {}
}
