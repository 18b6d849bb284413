/*
 * Four exclusive review states; only Success carries data, the Review list.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.Review

sealed class ReviewState {
    object Loading : ReviewState()
    object Empty : ReviewState()
    object Error : ReviewState()
    data class Success(val reviews: List<Review>) : ReviewState()
}
