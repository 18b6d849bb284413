package com.elnevia.movies.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Genre dialog toggle of SearchContentScreen: a checked genre is unchecked, an unchecked one is
 * added. "All" stands alone, as canSubmit and buildSearchParams read it as no genre filter:
 * picking "All" drops the named genres, and picking a named genre drops "All".
 */
internal fun searchContentGenreToggle(selectedGenres: SnapshotStateList<String>, genre: String) {
    if (selectedGenres.contains(genre)) {
        selectedGenres.remove(genre)
    } else {
        if (genre == "All") selectedGenres.clear() else selectedGenres.remove("All")
        selectedGenres.add(genre)
    }
}
