/*
 * Holds the suspended state of setupMediaSource, namely the resumed result, a step label and three
 * saved locals, so the call can continue later.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.elnevia.movies.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Resumption state for setupMediaSource; the sign bit of label marks a resumed call.
internal class SetupMediaSourceContinuation(private val screen: MoviePlayerScreen, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0
    var l0: Any? = null
    var l1: Any? = null
    var l2: Any? = null
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        // Re-enters setupMediaSource with null arguments and relies on this object's fields for
        // its state.
        return screen.setupMediaSource(null, null, this)
    }
}
