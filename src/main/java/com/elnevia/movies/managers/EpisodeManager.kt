/*
 * Reads and writes Episode records in the Realm returned by ElneViaUtility.defaultRealm(), opening
 * a new Realm in each method and closing it in a finally block. Writes run inside writeBlocking
 * transactions. One merges incoming DTOs into stored episodes, and the other attaches resolution
 * files to a single episode. Reads return unmanaged copies from copyFromRealm, so callers can
 * still use them after the Realm closes. Navigation finds neighbouring episodes by seriesID,
 * seasonNumber and episodeNumber, and getFreshEpisodes adds an age check on top of the series
 * query.
 */
package com.elnevia.movies.managers

import android.content.Context
import android.util.Log
import com.elnevia.movies.entities.ContentResolution
import com.elnevia.movies.entities.Episode
import com.elnevia.movies.entities.EpisodeDTO
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort

class EpisodeManager(private val ctx: Context? = null) {

    /**
     * Loads every stored episode whose id appears in the list with one IN query, then merges each
     * DTO into a copy of its stored version. DTOs without an episodeID are skipped, and a list
     * with no ids ends the transaction without writing.
     */
    fun saveEpisodesList(list: List<EpisodeDTO>, extractAll: Boolean = true) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                val episodeIds = list.mapNotNull { it.episodeID }
                if (episodeIds.isEmpty()) return@writeBlocking
                
                val existing = query<Episode>("episodeID IN $0", episodeIds).find()
                // The map is built once before any merge, so if two DTOs share an episodeID, each
                // merges into its own copy of the originally stored episode and the later write is
                // what remains.
                val existingMap = existing.associateBy { it.episodeID }
                
                list.forEach { dto ->
                    val episodeID = dto.episodeID ?: return@forEach
                    // Work on an unmanaged copy of the stored episode, or a new one if none exists
                    val episode = existingMap[episodeID]?.let { realm.copyFromRealm(it) } ?: Episode()
                    episode.mergeWith(dto, extractAll)
                    // UpdatePolicy.ALL makes the merged copy replace a stored object with the same
                    // primary key instead of being rejected as a duplicate.
                    copyToRealm(episode, UpdatePolicy.ALL)
                }
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Returns null rather than an empty list when the series has no episodes. Ordering is by
     * season, then episode, so S1E9 comes before S2E1.
     */
    fun getEpisodesForSeries(seriesID: Int): List<Episode>? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val query = realm.query<Episode>("seriesID == $0", seriesID)
                .sort("seasonNumber" to Sort.ASCENDING, "episodeNumber" to Sort.ASCENDING)
            // Counting first lets an empty result fall through to the null return.
            val count = query.count().find()
            if (count > 0) {
                return realm.copyFromRealm(query.find())
            }
        } finally {
            realm.close()
        }
        return null
    }

    /**
     * Same null-on-empty rule as getEpisodesForSeries, limited to one season and ordered by
     * episodeNumber.
     */
    fun getEpisodesForSeason(seriesID: Int, seasonNumber: Int): List<Episode>? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val query = realm.query<Episode>("seriesID == $0 AND seasonNumber == $1", seriesID, seasonNumber)
                .sort("episodeNumber", Sort.ASCENDING)
            val count = query.count().find()
            if (count > 0) {
                return realm.copyFromRealm(query.find())
            }
        } finally {
            realm.close()
        }
        return null
    }

    fun fromID(id: Int): Episode? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val query = realm.query<Episode>("episodeID == $0", id)
            val count = query.count().find()
            if (count > 0) {
                // If several rows share the id, only the first is returned.
                return realm.copyFromRealm(query.find().first())
            }
        } finally {
            realm.close()
        }
        return null
    }

    /**
     * Returns an empty list for an unknown series. For example, episodes in seasons 2, 1, 2 give
     * [1, 2].
     */
    fun getDistinctSeasons(seriesID: Int): List<Int> {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val episodes = realm.copyFromRealm(realm.query<Episode>("seriesID == $0", seriesID).find())
            return episodes.map { it.seasonNumber }.distinct().sorted()
        } finally {
            realm.close()
        }
    }

    /**
     * The default of 7_200_000 ms is two hours. The whole list is returned if at least one episode
     * has a positive lastUpdated younger than expiryMillis. For example, an update 3_600_000 ms
     * ago is below 7_200_000, so it counts as fresh.
     */
    fun getFreshEpisodes(seriesID: Int, expiryMillis: Long = 7_200_000L): List<Episode>? {
        val episodes = getEpisodesForSeries(seriesID)
        if (episodes.isNullOrEmpty()) return null
        val anyFresh = episodes.any { 
            it.lastUpdated > 0 && System.currentTimeMillis() - it.lastUpdated < expiryMillis 
        }
        return if (anyFresh) episodes else null
    }

    /**
     * Looks only for exactly episodeNumber + 1, then for episode 1 of the next season. So S1E3
     * with E4 missing moves to S2E1 even if S1E5 exists.
     */
    fun getNextEpisode(currentEpisode: Episode): Episode? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // First, try to get the next episode in the same season
            val nextInSeason = realm.query<Episode>(
                "seriesID == $0 AND seasonNumber == $1 AND episodeNumber == $2",
                currentEpisode.seriesID, currentEpisode.seasonNumber, currentEpisode.episodeNumber + 1
            ).find().firstOrNull()

            if (nextInSeason != null) {
                return realm.copyFromRealm(nextInSeason)
            }

            // If no next episode in the same season, try to get the first episode of the next season
            val nextSeasonEpisode = realm.query<Episode>(
                "seriesID == $0 AND seasonNumber == $1 AND episodeNumber == 1",
                currentEpisode.seriesID, currentEpisode.seasonNumber + 1
            ).find().firstOrNull()

            return nextSeasonEpisode?.let { realm.copyFromRealm(it) }
        } finally {
            realm.close()
        }
    }

    /**
     * Falls back to the highest-numbered episode of the previous season. Season 1 with no earlier
     * episode in the season returns null.
     */
    fun getPreviousEpisode(currentEpisode: Episode): Episode? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // First, try to get the previous episode in the same season
            if (currentEpisode.episodeNumber > 1) {
                val prevInSeason = realm.query<Episode>(
                    "seriesID == $0 AND seasonNumber == $1 AND episodeNumber == $2",
                    currentEpisode.seriesID, currentEpisode.seasonNumber, currentEpisode.episodeNumber - 1
                ).find().firstOrNull()

                if (prevInSeason != null) {
                    return realm.copyFromRealm(prevInSeason)
                }
            }

            // If no previous episode in the same season, try to get the last episode of the previous season
            if (currentEpisode.seasonNumber > 1) {
                val prevSeasonEpisode = realm.query<Episode>(
                    "seriesID == $0 AND seasonNumber == $1",
                    currentEpisode.seriesID, currentEpisode.seasonNumber - 1
                ).sort("episodeNumber", Sort.DESCENDING).find().firstOrNull()

                return prevSeasonEpisode?.let { realm.copyFromRealm(it) }
            }

            return null
        } finally {
            realm.close()
        }
    }

    /**
     * Changes the live managed episode inside the transaction, so updateEpisodeFiles persists on
     * commit. A missing episode only logs a warning, and any exception is logged rather than
     * rethrown, so callers never see a failure.
     */
    fun saveEpisodeFiles(episodeID: Int, files: List<ContentResolution>) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                val episode = query<Episode>("episodeID == $0", episodeID).first().find()
                if (episode != null) {
                    episode.updateEpisodeFiles(files)
                    Log.d("EpisodeManager", "Updated episode files for episodeID: $episodeID, files: ${files.size}")
                } else {
                    Log.w("EpisodeManager", "Episode not found for episodeID: $episodeID")
                }
            }
        } catch (e: Exception) {
            Log.e("EpisodeManager", "Error saving episode files for episodeID: $episodeID", e)
        } finally {
            realm.close()
        }
    }
}
