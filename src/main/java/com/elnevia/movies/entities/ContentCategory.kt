/*
 * Holds a Realm-stored category and builds one from a Gson-parsed JSON map by copying its two
 * fields.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import kotlin.jvm.JvmStatic

open class ContentCategory: RealmObject {
    @Index
    var categoryID: Int = 0
    var categoryName: String = ""

    companion object {
        @JvmStatic
        fun fromJSON(node: LinkedTreeMap<*, *>): ContentCategory {
            return ContentCategory().apply {
                // Gson parses untyped JSON numbers as Double, so 7.0 becomes 7; a missing key
                // throws.
                categoryID = (node["categoryID"] as Double).toInt()
                categoryName = node["categoryName"] as String
            }
        }
    }
}
