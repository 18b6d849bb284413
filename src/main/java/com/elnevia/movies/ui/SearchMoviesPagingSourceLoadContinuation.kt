package com.elnevia.movies.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * This is a compiler-generated continuation class used internally by the coroutine system.
 *
 * It stores the state of SearchMoviesPagingSource.load, allowing the coroutine to pause execution
 * and resume later without losing context.
 * */
internal class SearchMoviesPagingSourceLoadContinuation(val  searchMoviesPagingSource: SearchResultsScreen.SearchMoviesPagingSource, completion: Continuation<Any?>?): ContinuationImpl(completion) {
    // State on exit, so the resumed code knows where it returns and can restore it
    var label: Int = 0
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var savedInt: Int = 0
    // storage results, exceptions
    var result: Result<Any?>? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The result is stored first so load can read it when it resumes.
        this.result = result
        // Setting the sign bit marks this call as a resumption, so load continues from the saved
        // label instead of starting again.
        this.label = label or Int.MIN_VALUE
        return searchMoviesPagingSource.load(null, this)
    }
}
