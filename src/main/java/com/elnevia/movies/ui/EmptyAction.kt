/*
 * Shared callback that does nothing when invoked, for slots that need a handler.
 */
package com.elnevia.movies.ui

object EmptyAction : () -> Unit {

    override fun invoke() {
    }
}
