/*
 * Replaces, lists and looks up content categories in the default Realm. Each method opens a Realm,
 * does its work and closes it in finally. Reads return copyFromRealm copies so callers keep the
 * data after close.
 */
package com.elnevia.movies.managers

import android.content.Context
import com.elnevia.movies.entities.ContentCategory
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort

class ContentCategoryManager(private val ctx: Context? = null) {

    fun saveContentCategoriesList(list: List<ContentCategory>) {
        val realm = ElneViaUtility.defaultRealm()

        try {
            // The delete and all inserts run in one write transaction. An empty list leaves no
            // categories, and an exception during inserts cancels the delete as well.
            realm.writeBlocking {
                // Delete and replace
                delete(ContentCategory::class)
                for (item in list) {
                    copyToRealm(item)
                }
            }
        } finally {
            realm.close()
        }
    }

    fun getContentCategoriesList(): List<ContentCategory>? {
        val realm = ElneViaUtility.defaultRealm()

        try {
            val listCount = realm.query<ContentCategory>().count().find()

            val result = if (listCount > 0) {
                // Results are sorted by categoryName ascending. When nothing is stored, the method
                // returns null rather than an empty list.
                realm.query<ContentCategory>().sort("categoryName", Sort.ASCENDING).find()
            } else {
                null
            }

            return realm.copyFromRealm(result ?: return null)
        } finally {
            realm.close()
        }
    }

    fun fromID(id: Int): ContentCategory? {
        val realm = ElneViaUtility.defaultRealm()

        try {
            // If several rows share the ID, only the first match is returned.
            val result = realm.query<ContentCategory>().query("categoryID == $0", id).let {
                if (it.count().find() > 0) {
                    it.find().first()
                } else {
                    null
                }
            } ?: return null

            return realm.copyFromRealm(result)
        } finally {
            realm.close()
        }
    }
}
