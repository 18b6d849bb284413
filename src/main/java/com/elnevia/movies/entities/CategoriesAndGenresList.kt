/*
 * Builds a Realm object of movie categories and trimmed genre names from a JSON map parsed by
 * Gson. fromJSON reads "categories"."movies" as a list of maps and turns each into a
 * ContentCategory. It then reads "genres"."movies" as a list of strings. A missing or null node at
 * any level throws instead of giving empty lists.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject

class CategoriesAndGenresList(): RealmObject {
    var movieCategories:RealmList<ContentCategory> = realmListOf()
    var movieGenres:RealmList<String> = realmListOf()

    companion object {
        @JvmStatic
        fun fromJSON(node: LinkedTreeMap<*, *>): CategoriesAndGenresList {
            // Categories
            val categoriesNode: LinkedTreeMap<*, *> = node["categories"] as LinkedTreeMap<*, *>?
                ?: throw Exception("Missing categories node in response")
            // The casts are to nullable types, so only an absent or null key reaches the
            // exception; a value of another type fails the cast itself.
            val moviesNode: List<*> =
                categoriesNode["movies"] as List<LinkedTreeMap<String, String>>? ?: throw Exception("Missing movies node in categories node in response")

            val movieCategoriesList = realmListOf<ContentCategory>()
            // An empty list skips the loop and leaves movieCategories empty rather than failing.
            if (moviesNode.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                for (categoryNode in moviesNode as List<LinkedTreeMap<String,String>>) {
                    val movieCategory = ContentCategory.fromJSON(categoryNode)
                    movieCategoriesList.add(movieCategory)
                }
            }

            // Genres
            val genresNode: LinkedTreeMap<*, *> = node["genres"] as LinkedTreeMap<*, *>?
                ?: throw Exception("Missing genres node in response")
            val genresListNode: List<String> =
                genresNode["movies"] as List<String>? ?: throw Exception("Missing movies node in genres node in response")
            // Strip leading and trailing whitespace from each genre name
            val movieGenresList = realmListOf<String>()
            for (genre in genresListNode) {
                // For example, " Drama " is stored as "Drama"; duplicate names are kept.
                movieGenresList.add(genre.trim())
            }
            val categoriesAndGenresList = CategoriesAndGenresList().apply {
                movieCategories = movieCategoriesList
                movieGenres = movieGenresList
            }
            return categoriesAndGenresList
        }
    }
}
