/*
 * Holds five values of independent types, with data-class equality and copy.
 */
package com.elnevia.movies.ui.components

data class Tuple5<out T1, out T2, out T3, out T4, out T5>(
    val first: T1,
    val second: T2,
    val third: T3,
    val fourth: T4,
    val fifth: T5,
)
