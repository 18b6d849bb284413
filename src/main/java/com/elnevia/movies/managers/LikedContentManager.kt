/*
 * Stores, replaces, removes and reads the user's liked items in the default Realm database. Each
 * method opens its own Realm and closes it in a finally block, so reads return detached copies
 * made with copyFromRealm that stay usable after the close. Liked movies are resolved through
 * MovieManager by each like's movieID.
 */
package com.elnevia.movies.managers

import android.content.Context
import com.elnevia.movies.entities.LikedContent
import com.elnevia.movies.entities.Movie
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.UpdatePolicy

class LikedContentManager(private val ctx: Context? = null) {

    fun saveLike(like: LikedContent) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                // UpdatePolicy.ALL makes this an upsert, so saving a like that is already stored
                // overwrites it instead of failing.
                copyToRealm(like, UpdatePolicy.ALL)
            }
        } finally {
            realm.close()
        }
    }

    fun synchronizeLikes(list: List<LikedContent>) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                // Replace all stored likes with the given list
                delete(LikedContent::class)
                // The delete above runs in this same transaction, so an empty list leaves no likes
                // stored at all.
                for (like in list) {
                    copyToRealm(like)
                }
            }
        } finally {
            realm.close()
        }
    }

    fun deleteLike(id: String) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                // The ID is trimmed before matching, and only the first matching like is removed;
                // no match leaves the store unchanged.
                query(LikedContent::class, "likeID == \$0", id.trim())
                    .find()
                    .firstOrNull()
                    ?.let { delete(it) }
            }
        } finally {
            realm.close()
        }
    }

    fun getLikeList(): List<LikedContent> {
        val realm = ElneViaUtility.defaultRealm()
        try {
            return realm.query(LikedContent::class).find().takeIf { it.isNotEmpty() }
                ?.let { realm.copyFromRealm(it) } ?: emptyList()
        } finally {
            realm.close()
        }
    }

    fun getLikedMovies(): List<LikedMovieContent> {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Only likes with a positive movieID count as movie likes; when there are none, an
            // empty list is returned before MovieManager is created.
            val moviesLiked = realm.query(LikedContent::class, "movieID > 0").find()
                .takeIf { it.isNotEmpty() }
                ?.let { realm.copyFromRealm(it) } ?: return emptyList()

            val movieManager = MovieManager(ctx)
            val likedRealmList = mutableListOf<LikedMovieContent>()

            for (mL in moviesLiked) {
                // fromID opens and closes its own Realm for each like, and a like whose movie is
                // not stored is skipped, so the result can be shorter than moviesLiked.
                movieManager.fromID(mL.movieID)?.let { movie ->
                    likedRealmList.add(LikedMovieContent(movie, mL))
                }
            }
            return likedRealmList
        } finally {
            realm.close()
        }
    }

    fun isMovieLiked(id: Int): Boolean {
        val realm = ElneViaUtility.defaultRealm()
        try {
            return realm.query(LikedContent::class, "movieID == \$0", id).find().isNotEmpty()
        } finally {
            realm.close()
        }
    }

    fun getLikeForMovie(id: Int): LikedContent? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            return realm.query(LikedContent::class, "movieID == \$0", id).find()
                .firstOrNull()?.let { realm.copyFromRealm(it) }
        } finally {
            realm.close()
        }
    }

    data class LikedMovieContent(
        val movie: Movie,
        val likedContent: LikedContent
    )
}
