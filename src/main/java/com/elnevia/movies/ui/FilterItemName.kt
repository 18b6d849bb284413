/*
 * Function object that gives a FilterItem's name as its text.
 */
package com.elnevia.movies.ui

import com.elnevia.movies.entities.FilterItem

internal object FilterItemName: (FilterItem) -> CharSequence {
    override fun invoke(item: FilterItem): CharSequence {
        return item.name
    }
}
