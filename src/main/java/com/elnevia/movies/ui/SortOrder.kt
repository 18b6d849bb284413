/*
 * Direction for sorting: ascending or descending order.
 */
package com.elnevia.movies.ui

enum class SortOrder {
        ASCENDING,
        DESCENDING
    }
