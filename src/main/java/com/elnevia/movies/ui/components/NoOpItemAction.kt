/*
 * A single shared callback that returns Unit with no effect when invoked.
 */
package com.elnevia.movies.ui.components

internal object NoOpItemAction : () -> Unit {
    override fun invoke() = Unit
}
