/*
 * Keeps the full set of content servers in the default Realm and reads it back as detached copies.
 * Each call opens a Realm and closes it in finally.
 */
package com.elnevia.movies.managers

import android.content.Context
import com.elnevia.movies.entities.ContentServer
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.ext.query

class ContentServerManager(private val ctx: Context? = null) {
    fun saveContentServersList(list: List<ContentServer>) {
        val realm = ElneViaUtility.defaultRealm()

        try {
            // The delete and inserts share one transaction, so a failed insert also cancels the
            // delete.
            realm.writeBlocking {
                // Delete and replace
                delete(ContentServer::class)
                for (item in list) {
                    copyToRealm(item)
                }
            }
        } finally {
            realm.close()
        }
    }

    fun getContentServersList(): List<ContentServer>? {
        val realm = ElneViaUtility.defaultRealm()

        try {
            val listCount = realm.query<ContentServer>().count().find()

            val result = if (listCount > 0) {
                // Servers come back unsorted. An empty store yields null instead of an empty list.
                realm.query<ContentServer>().find()
            } else {
                null
            }

            return realm.copyFromRealm(result ?: return null)
        } finally {
            realm.close()
        }
    }
}
