package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

open class ContentServer: RealmObject {
    companion object {
        @JvmStatic
        fun fromJSON(node: LinkedTreeMap<*, *>): ContentServer {
            return ContentServer().apply {
                // The address cast throws if its key is missing or not a string; the certificate
                // may be missing or null.
                serverAddress = node["serverAddress"] as String
                serverCertificate = node["serverCertificate"] as String?
            }
        }
    }
    @PrimaryKey
    var serverAddress: String = ""
    var serverCertificate: String? = null
}
