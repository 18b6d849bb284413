/*
 * Turns a Gson-parsed season map, with its nested episodes, into a Realm Season object. fromJSON
 * reads each field, converts numbers from Double to Int, builds the episodes through
 * Episode.fromJSON, then copies everything onto a new Season.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

public open class Season() : RealmObject {
    @PrimaryKey
    public var seasonID: Int = 0

    @Index
    public var seriesID: Int = 0

    @Index
    public var seasonName: String = ""

    /**
     * Stored as read from JSON; nothing checks it against episodes.size.
     */
    public var numberOfEpisodes: Int = 0

    public var episodes: RealmList<Episode> = realmListOf()

    companion object {
        // Gson parses every JSON number as a Double.
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun fromJSON(node: LinkedTreeMap<*, *>): Season {
            val map = node as Map<*, *>
            // A missing or non-numeric field throws on the cast; toInt truncates, so 3.0 gives 3
            // and 3.9 also gives 3.
            val seasonID = (map["seasonID"] as Double).toInt()
            val seriesID = (map["seriesID"] as Double).toInt()
            val seasonName = map["seasonName"] as String
            val numberOfEpisodes = (map["numberOfEpisodes"] as Double).toInt()
            val episodes = realmListOf<Episode>()
            // Episodes keep their JSON array order.
            for (episodeNode in map["episodes"] as List<LinkedTreeMap<*, *>>) {
                episodes.add(Episode.fromJSON(episodeNode))
            }
            val season = Season()
            season.seasonID = seasonID
            season.seriesID = seriesID
            season.seasonName = seasonName
            season.numberOfEpisodes = numberOfEpisodes
            season.episodes = episodes
            return season
        }
    }
}
