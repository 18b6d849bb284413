/*
 * Movie is a Realm record keyed by movieID and filled from Gson-parsed JSON maps. fromJSON turns
 * the map into a MovieDTO and merges it into the given existing Movie, or into a fresh one if none
 * is given. mergeWith overwrites only the fields the DTO actually carries, and extractAll decides
 * whether the detail fields and the lastUpdated stamp are touched. fromJSONOld skips the DTO and
 * always builds a new Movie by casting map entries directly.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.ext.toRealmList
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

open class Movie : RealmObject {
    /**
     * The primary key is also the only input to equals and hashCode.
     */
    @PrimaryKey
    var movieID: Int = 0
    @Index
    var movieName: String = ""
    @Index
    var movieDate: Long = 0L
    var itemUpdated: Long = 0L
    @Index
    var movieCategory: Int = 0
    var movieImage: String? = null
    var moviePlot: String? = null
    var movieRuntime: Int = 0
    var movieStarCast: String? = null
    var movieDirector: String? = null
    var movieGenres: RealmList<String> = realmListOf()
    var imdbLink: String? = null
    var movieTags: RealmList<String> = realmListOf()
    var imdbRating: Float = 0f
    var imdbVotes: Int = 0
    var showInDashboard: Boolean = false
    var thumbnail: ByteArray? = null
    var subCategoryID: Int = 0
    var trailer: String? = null
    var movieFiles: RealmList<ContentResolution> = realmListOf()
    /**
     * Set only on a full extraction, so a movie built or merged with extractAll false keeps 0 or
     * its earlier stamp.
     */
    var lastUpdated: Long = 0L

    /**
     * Identity is by movieID alone, so two copies with different names or files compare equal and
     * collapse in sets or maps.
     */
    override fun equals(other: Any?): Boolean {
        if(other == null) return false
        if(other !is Movie) return false
        return !(other.movieID != this.movieID)
    }
    /**
     * Returning the id itself keeps hashing consistent with equals.
     */
    override fun hashCode(): Int {
        return movieID
    }
    override fun toString(): String {
        return movieName
    }
    /**
     * Runs fn only when the new value is non-null and differs from the current one, and reports
     * whether it ran.
     */
    private fun <T> mergeWithUpdateField(currentItem: T?, newItem: T?, fn : (T) -> Unit): Boolean {
        if (newItem!=null && newItem != currentItem) {
            fn(newItem)
            return true
        }
        return false
    }

/**
 * Each DTO field that is null leaves the stored value untouched, so a partial payload cannot erase
 * data already held. Numeric DTO values are narrowed with toInt, toLong or toFloat.
 */
fun mergeWith(dto: MovieDTO, extractAll: Boolean = false) {

            // The key is copied from the DTO too, so merging a DTO with a different id changes
            // this object's movieID.
            dto.movieID?.let { movieID = it.toInt() }
            dto.movieName?.let { movieName = it }
            dto.movieDate?.let { movieDate = it.toLong()  }
            dto.itemUpdated?.let { itemUpdated = it.toLong() }
            dto.movieCategory?.let { movieCategory = it.toInt()  }
            dto.movieImage?.let { movieImage = it }
            dto.showInDashboard?.let { showInDashboard = it  }
            dto.subCategoryID?.let { subCategoryID = it.toInt() }
            dto.imdbRating?.let { imdbRating = it.toFloat()  }
            dto.imdbVotes?.let { imdbVotes = it.toInt()  }

            dto.moviePlot?.let { moviePlot = it }
            dto.movieRuntime?.let { movieRuntime = it.toInt()  }

            // Genres are trimmed before comparing, and the list is rewritten only when the
            // contents differ. For example, incoming [" Drama"] against stored ["Drama"] leaves it
            // alone. An empty incoming list still clears a non-empty stored one.
            dto.movieGenres?.map { it.trim() }?.let { genres -> movieGenres.takeIf { it.toList() != genres }?.apply {
                clear()
                addAll(genres)
            } }


            if (extractAll) {

                dto.movieStarCast?.let { movieStarCast = it }
                dto.movieDirector?.let { movieDirector = it }
                dto.trailer?.let { trailer = it }
                dto.imdbLink?.let { imdbLink = it  }

                // Tags follow the same trim, compare and replace rule as genres.
                dto.movieTags?.map { it.trim() }?.let { tags -> movieTags.takeIf { it.toList() != tags }?.apply {
                            clear()
                            addAll(tags)
                        } }

                // Unlike genres and tags, files are replaced without comparing whenever the DTO
                // carries a list, and each entry is converted by ContentResolution.fromJSON.
                dto.movieFiles?.map { ContentResolution.fromJSON(it) }?.let { files ->
                    movieFiles.apply {
                        clear()
                        addAll(files)
                    }
                }

                lastUpdated = System.currentTimeMillis()
            }

    }

    companion object {

        @JvmStatic
        fun fromJSON(node: LinkedTreeMap<*,*>, extractAll: Boolean = false, existingMovie: Movie? = null) : Movie {
            val dto = MovieDTO.fromJSON(node)
            // An existing movie is updated in place and returned as the same instance. Otherwise a
            // new, not yet persisted Movie is created.
            return existingMovie?.apply { mergeWith(dto, extractAll) } ?: Movie().apply { mergeWith(dto, extractAll) }
        }

        @JvmStatic
        fun fromJSONOld(node: LinkedTreeMap<*,*>, extractAll: Boolean = false) : Movie {
            val map = node
            // Gson reads JSON numbers as Double, hence these casts and the later toInt and toLong.
            // A missing or null value in a non-nullable cast throws.
            var movieID = map["movieID"] as Double
            var movieName = map["movieName"] as String
            var movieDate = map["movieDate"] as Double
            var itemUpdated = map["itemUpdated"] as Double
            var movieCategory = map["movieCategory"] as Double
            var movieImage = map["movieImage"] as String?
            var showInDashboard = map["showInDashboard"] as Boolean
            var subCategoryID = map["subCategoryID"] as Double
            var movieGenresResp = map["movieGenres"] as List<String>?
            val imdbRating = (map["imdbRating"] as Double).toFloat()
            val imdbVotes = (map["imdbVotes"] as Double).toInt()

            var moviePlot: String? = null
            var movieRuntime = 0


            var imdbLink : String? = null
            val movieTags = realmListOf<String>()

            var movieStarCast : String? = null
            var movieDirector : String? = null
            var trailer : String? = null

            // Heavy lifting
            var movieFiles = realmListOf<ContentResolution>()

            var lastUpdated = 0L

            // Trimmed genres are used, and a missing or empty list becomes an empty RealmList.
            val movieGenres1 = movieGenresResp?.map { it.trim() }?.takeIf { it.isNotEmpty() }?.toRealmList() ?: realmListOf()
            if (extractAll) {
                //Details are relevant only in Full dump
                moviePlot = map["moviePlot"] as String?
                movieRuntime = (map["movieRuntime"] as Double).toInt()


                imdbLink = map["imdbLink"] as String?
                movieTags.addAll((map["movieTags"] as List<String>?)?.map { it.trim() } ?: realmListOf())

                movieStarCast = map["movieStarCast"] as String?
                movieDirector = map["movieDirector"] as String?
                trailer = map["trailer"] as String?

                // Heavy lifting
                movieFiles.addAll((map["movieFiles"] as List<LinkedTreeMap<*, *>>?)
                        ?.map { ContentResolution.fromJSON( it )} ?: realmListOf())

                lastUpdated = System.currentTimeMillis()

            }
            // The result is always a new object and never merges into a stored movie, so every
            // field is set, including nulls and zeros for details that were not extracted.
            return Movie().apply {
                this.movieID = movieID.toInt()
                this.movieName = movieName
                // whole seconds to milliseconds
                this.movieDate = movieDate.toLong() * 1000
                this.itemUpdated = itemUpdated.toLong() * 1000
                this.movieCategory = movieCategory.toInt()
                this.movieImage = movieImage

                this.showInDashboard = showInDashboard
                this.subCategoryID = subCategoryID.toInt()

                this.imdbRating = imdbRating
                this.imdbVotes =  imdbVotes
                this.moviePlot = moviePlot
                this.movieRuntime = movieRuntime
                this.movieGenres = movieGenres1

                this.imdbLink = imdbLink
                this.movieTags = movieTags

                this.movieStarCast = movieStarCast
                this.movieDirector = movieDirector
                this.trailer = trailer

                // Heavy lifting
                this.movieFiles = movieFiles
                this.lastUpdated = lastUpdated
            }
        }
    }
}
