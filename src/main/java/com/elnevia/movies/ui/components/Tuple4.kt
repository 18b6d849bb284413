/*
 * Holds four values of independent types, with data-class equality, copy and componentN
 * destructuring.
 */
package com.elnevia.movies.ui.components

data class Tuple4<T1, T2, T3, T4>(val first: T1, val second: T2, val third: T3, val fourth: T4)
