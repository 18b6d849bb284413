/*
 * Collects request fields in a map and serializes them with Gson, keeping null values, into the
 * JSON body ApiRequestGenerator posts. put rejects reserved keys. Every build call adds action,
 * fid, gcm and appVersion, overwriting entries with the same names.
 */
package com.elnevia.movies.webservices

import android.annotation.SuppressLint
import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.GsonBuilder
import com.elnevia.movies.util.ElneViaUtility
import java.util.HashMap

@Suppress("unused")
class ApiRequestParameters(private val action: String, private val ctx: Context) {
    private val map: HashMap<String, Any?> = HashMap()

    fun put(key: String, value: Any?): ApiRequestParameters {
        // Matching trims and lowercases the key, so " Action " is rejected too; "fid" and
        // "appVersion" are not reserved and build overwrites them.
        when (key.trim().lowercase()) {
            "action", "gcm", "lang" -> {
                throw Exception("Cannot use \"action\" or \"gcm\" or \"lang\" as key")
            }

            else -> {
                map[key] = value
                return this
            }
        }
    }

    operator fun get(key: String): Any? {
        // Returns null both for a missing key and for a key stored with a null value.
        return if (map.containsKey(key))
            map[key]
        else
            null
    }

    fun context(): Context {
        return ctx
    }

    @SuppressLint("HardwareIds")
    fun build(): String {
        map["action"] = action
        map["fid"] = PreferenceManager.getDefaultSharedPreferences(ctx).getString("fid.key", null)
        map["gcm"] = PreferenceManager.getDefaultSharedPreferences(ctx).getString("gcm.key", null)
        map["appVersion"] = ElneViaUtility.getCurrentAppVersionCode(ctx)
        return GsonBuilder().serializeNulls().create().toJson(map)
    }
}
