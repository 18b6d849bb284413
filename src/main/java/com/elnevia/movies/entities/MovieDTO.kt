/*
 * Holds one movie record and builds it from an untyped Gson map, turning JSON numbers into typed
 * fields. Every property is nullable with a null default, so a key missing from the map leaves its
 * field null.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap

data class MovieDTO(
    val movieID: Int? = null,
    val movieName: String? = null,
    val movieDate: Long? = null,
    val itemUpdated: Long? = null,
    val movieCategory: Int? = null,
    val movieImage: String? = null,
    val moviePlot: String? = null,
    val movieRuntime: Int? = null,
    val movieStarCast: String? = null,
    val movieDirector: String? = null,
    val movieGenres: List<String>? = null,
    val imdbLink: String? = null,
    val movieTags: List<String>? = null,
    val imdbRating: Float? = null,
    val imdbVotes: Int? = null,
    val showInDashboard: Boolean? = null,
    val thumbnail: ByteArray? = null,
    val subCategoryID: Int? = null,
    val trailer: String? = null,
    val movieFiles: List<LinkedTreeMap<*,*>>? = null
) {
    /**
     * For a numeric key, a value that is present must be a Double or the cast throws
     * ClassCastException. For the as? casts, a value of the wrong type becomes null instead.
     */
    companion object {
        // Gson parses JSON numbers as Double; dates are scaled from seconds to milliseconds.
        fun fromJSON(node: LinkedTreeMap<*, *>): MovieDTO {
            // run makes node the receiver, so each bare get call reads from that map.
            return node.run {
                // Arguments are positional and must follow the constructor order. toInt and toLong
                // truncate, so a runtime of 95.7 becomes 95 and a movieDate of 1500.0 becomes
                // 1500000. The list casts check only the container, not its elements.
                MovieDTO(
                    get("movieID")?.let { (it as Double).toInt() },
                    get("movieName") as? String,
                    get("movieDate")?.let { (it as Double).toLong() * 1000L },
                    get("itemUpdated")?.let { (it as Double).toLong() * 1000L },
                    get("movieCategory")?.let { (it as Double).toInt() },
                    get("movieImage") as? String,
                    get("moviePlot") as? String,
                    get("movieRuntime")?.let { (it as Double).toInt() },
                    get("movieStarCast") as? String,
                    get("movieDirector") as? String,
                    get("movieGenres") as? List<String>,
                    get("imdbLink") as? String,
                    get("movieTags") as? List<String>,
                    get("imdbRating") ?.let { (it as Double).toFloat() },
                    get("imdbVotes")?.let { (it as Double).toInt() },
                    get("showInDashboard") as? Boolean,
                    get("thumbnail") as? ByteArray,
                    get("subCategoryID")?.let { (it as Double).toInt() },
                    get("trailer") as? String,
                    get("movieFiles") as? List<LinkedTreeMap<*,*>>
                )
            }
        }
    }
}
