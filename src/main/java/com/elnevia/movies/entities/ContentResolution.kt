/*
 * Builds a Realm-persisted download or stream variant from a Gson-parsed JSON map. fromJSON casts
 * the required scalar fields, copies trimmed link lists into RealmLists, and attaches server
 * health entries that are kept only in memory.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Ignore

class ContentResolution : RealmObject {
    var fileID: Int = 0
    var format: String = ""
    var downloadLinks: RealmList<String> = realmListOf()
    var streamLinks: RealmList<String> = realmListOf()
    var quality: String = ""
    var size: Long = 0

    // Not persisted in the realm schema
    @Ignore
    var serverDetails: List<ServerHealthDetail> = emptyList()

    companion object {
        @JvmStatic
        fun fromJSON(node: LinkedTreeMap<*, *>): ContentResolution {
            // Gson parses untyped JSON numbers as Double, so 42.0 becomes fileID 42. A missing or
            // non-matching fileID, format, quality or size makes these casts throw.
            val fileID = (node["fileID"] as Double).toInt()
            val format = node["format"] as String
            val quality = node["quality"] as String
            val size = (node["size"] as Double).toLong()

            val downloadLinks = realmListOf<String>()
            val streamLinks = realmListOf<String>()

            // Absent link keys give empty lists. serverDetails uses a safe cast, so a value of the
            // wrong type also yields no details.
            val rawDownloadLinks = node["downloadLinks"] as List<String>?
            val rawStreamLinks = node["streamLinks"] as List<String>?
            val rawServerDetails = node["serverDetails"] as? List<LinkedTreeMap<*, *>>
            val healthDetails = mutableListOf<ServerHealthDetail>()

            rawDownloadLinks?.takeIf { it.isNotEmpty() }?.let { items ->
                items.forEach { downloadLinks.add(it.trim()) }
            }
            rawStreamLinks?.takeIf { it.isNotEmpty() }?.let { items ->
                items.forEach { streamLinks.add(it.trim()) }
            }
            rawServerDetails?.takeIf { it.isNotEmpty() }?.let {
                for (detail in it) {
                    healthDetails.add(ServerHealthDetail.fromJSON(detail))
                }
            }

            return ContentResolution().apply {
                this.fileID = fileID
                this.format = format
                this.downloadLinks = downloadLinks
                this.streamLinks = streamLinks
                this.quality = quality
                this.size = size
                this.serverDetails = healthDetails
            }
        }
    }
}
