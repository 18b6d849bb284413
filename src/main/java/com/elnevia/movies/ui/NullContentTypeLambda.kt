/*
 * Content-type function that gives every item the same null type.
 */
package com.elnevia.movies.ui

internal object NullContentTypeLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?) : Nothing? {
        return null
    }
}
