/*
 * Defines a Realm-persisted subcategory of movies or series, with its display fields and a list of
 * integer items. The companion builds instances from Gson-parsed maps and derives a string
 * composite key from the type and ID. parseCompositeKey turns such a key back into the (type, ID)
 * pair, or returns null when it cannot.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject

class SubCategory : RealmObject {
    /**
     * Built as the type prefix, an underscore, then the ID; type 2 with ID 14 gives series_14.
     */
    var compositeKey: String = ""
    var subCategoryID: Int = 0
    var movieCategory: Int = 0
    var subCategoryName: String = ""
    var subCategoryPriority: Int = 0
    var subCategoryType: Int = 0
    var sortBy: String = "movieID"
    var itemsList: RealmList<Int> = realmListOf()

    companion object {
        const val SUBCATEGORY_TYPE_MOVIES = 1
        const val SUBCATEGORY_TYPE_SERIES = 2

        @JvmStatic
        fun generateCompositeKey(subCategoryType: Int, subCategoryID: Int): String {
            // Any type other than the two constants gets the prefix unknown, and parseCompositeKey
            // returns null for such keys.
            val typePrefix = when (subCategoryType) {
                SUBCATEGORY_TYPE_MOVIES -> "movie"
                SUBCATEGORY_TYPE_SERIES -> "series"
                else -> "unknown"
            }
            return "${typePrefix}_$subCategoryID"
        }

        @JvmStatic
        fun parseCompositeKey(compositeKey: String): Pair<Int, Int>? {
            val parts = compositeKey.split("_")
            // A negative ID still splits into two parts, so movie_-3 parses to (1, -3).
            if (parts.size != 2) return null
            val typeString = parts[0]
            val type = when (typeString) {
                "movie" -> SUBCATEGORY_TYPE_MOVIES
                "series" -> SUBCATEGORY_TYPE_SERIES
                else -> return null
            }
            val id = parts[1].toIntOrNull() ?: return null
            return Pair(type, id)
        }

        @JvmStatic
        fun fromJSON(node: LinkedTreeMap<*, *>, subCategoryType: Int): SubCategory {
            // Required fields use hard casts, so a missing or non-numeric value throws instead of
            // defaulting; only catID falls back to 0.
            val subCategoryID: Int = (node["subCategoryID"] as Double).toInt()
            val movieCategory: Int = (node["catID"] as? Double)?.toInt() ?: 0
            val subCategoryName: String = node["subCategoryName"] as String
            val subCategoryPriority: Int = (node["subCategoryPriority"] as Double).toInt()
            val sortBy: String = node["sortBy"] as String
            // Gson parses numbers as Double; entries of any other type are skipped
            val allItems: List<Int> = (node["itemsList"] as? List<*>)?.mapNotNull { item ->
                (item as? Double)?.toInt()
            } ?: emptyList()

            return SubCategory().apply {
                this.subCategoryID = subCategoryID
                // The key comes from the caller-supplied type, not from any field in the node.
                this.compositeKey = generateCompositeKey(subCategoryType, subCategoryID)
                this.movieCategory = movieCategory
                this.subCategoryName = subCategoryName.trim()
                this.subCategoryPriority = subCategoryPriority
                this.subCategoryType = subCategoryType
                this.sortBy = sortBy
                this.itemsList.clear()
                this.itemsList.addAll(allItems)
            }
        }
    }
}
