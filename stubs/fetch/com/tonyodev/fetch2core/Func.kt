// Stand-in for the Fetch download library (fetch2core.Func): a callback Fetch calls on the main thread.
package com.tonyodev.fetch2core

fun interface Func<R> {
    fun call(result: R)
}
