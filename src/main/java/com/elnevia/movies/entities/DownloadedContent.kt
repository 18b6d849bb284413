/*
 * Realm-stored record tying a download to a movie and episode, with its file path, completion flag
 * and optional location URI.
 */
package com.elnevia.movies.entities

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

public class DownloadedContent() : RealmObject {
    /**
     * Every id defaults to 0, so each object needs its own value before insertion, because Realm
     * rejects duplicate primary keys.
     */
    @PrimaryKey
    var id: Long = 0

    @Index
    var downloadID: Long = 0

    @Index
    var movieID: Int = 0

    @Index
    var episodeID: Int = 0

    var downloadPath: String = ""

    var completed: Boolean = false

    var downloadLocationUri: String? = null
}
