/*
 * Stores a single categories-and-genres list in the default Realm and reads it back as a detached
 * copy. Each call opens its own Realm and closes it in finally, so results must be unmanaged
 * copies to stay usable afterwards.
 */
package com.elnevia.movies.managers

import android.content.Context
import com.elnevia.movies.entities.CategoriesAndGenresList
import com.elnevia.movies.entities.ContentCategory
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.ext.query

class CategoriesAndGenresManager(private val ctx: Context? = null) {
    fun saveCategoriesAndGenresList(item: CategoriesAndGenresList) {
        val realm = ElneViaUtility.defaultRealm()

        try {
            realm.writeBlocking {
                // Delete and replace
                delete(ContentCategory::class)
                // Clearing ContentCategory also drops every stored category, including those saved
                // through ContentCategoryManager.
                delete(CategoriesAndGenresList::class)
                copyToRealm(item)
            }
        } finally {
            realm.close()
        }
    }

    fun getCategoriesAndGenresList(): CategoriesAndGenresList? {
        val realm = ElneViaUtility.defaultRealm()

        try {
            val listCount = realm.query<CategoriesAndGenresList>().count().find()

            val result = if (listCount > 0) {
                // Only the first stored list is returned. The count check keeps first() from
                // throwing on an empty result.
                realm.query<CategoriesAndGenresList>().find().first()
            } else {
                null
            }
            return realm.copyFromRealm(result ?: return null)
        } finally {
            realm.close()
        }
    }
}
