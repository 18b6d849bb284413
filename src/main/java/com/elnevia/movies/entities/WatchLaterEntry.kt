/*
 * Stores one watch-later item as a Realm object, keyed by a generated string ID, with one of the
 * movie, series or episode IDs set and the others left at 0. The factories stamp the current time.
 * fromJSON rebuilds an entry from a Gson-parsed map. toWorkManagerData packs the IDs, but not the
 * date, into WorkManager input.
 */
package com.elnevia.movies.entities

import androidx.work.Data
import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

class WatchLaterEntry : RealmObject
{
	@PrimaryKey
	var entryID: String = ElneViaUtility.uniqueID()

	var entryDate: Long = 0

	@Index var movieID: Int = 0
	@Index var seriesID: Int = 0
	@Index var episodeID: Int = 0


	companion object
	{
		fun forMovie(id: Int): WatchLaterEntry
		{
			val entry: WatchLaterEntry = WatchLaterEntry()

			entry.movieID = id
			entry.entryDate = System.currentTimeMillis()

			return entry
		}

		fun forSeries(id: Int): WatchLaterEntry
		{
			val entry: WatchLaterEntry = WatchLaterEntry()

			entry.seriesID = id
			entry.entryDate = System.currentTimeMillis()

			return entry
		}

		fun forEpisode(id: Int): WatchLaterEntry
		{
			val entry: WatchLaterEntry = WatchLaterEntry()

			entry.episodeID = id
			entry.entryDate = System.currentTimeMillis()

			return entry
		}

		fun fromJSON(node: LinkedTreeMap<*, *>): WatchLaterEntry
		{
			val entryID:   String = (node["entryID"] as String).trim()
			// Gson parses untyped JSON numbers as Double, so each value is cast to Double and then
			// truncated, e.g. 1700000000000.0 becomes 1700000000000L; a missing or non-numeric key
			// fails the cast.
			val entryDate: Long = (node["entryDate"] as Double).toLong()
			val movieID: Int = (node["movieID"] as Double).toInt()
			val seriesID: Int = (node["seriesID"] as Double).toInt()
			val episodeID: Int = (node["episodeID"] as Double).toInt()

			val se: WatchLaterEntry = WatchLaterEntry()

			// This replaces the ID generated by the constructor, so a restored entry keeps its
			// stored identity.
			se.entryID = entryID;
			se.entryDate = entryDate
			se.movieID = movieID
			se.seriesID = seriesID
			se.episodeID = episodeID

			return se
		}
	}

	fun toWorkManagerData(): Data
	{
		val builder = Data.Builder()
		               .putString("entryID", entryID)
		               .putInt("movieID", movieID)
		               .putInt("seriesID", seriesID)
		               .putInt("episodeID", episodeID)

		return builder.build()
	}


	//===================*=====================
	//region No brainers
	//===================*=====================

	override fun equals(other: Any?): Boolean
	{
		if (other == null) return false
		if (other !is WatchLaterEntry) return false

		val me: WatchLaterEntry = other

		// Only entryID counts, so two entries for the same movie with different IDs are not equal.
		return entryID.equals(me.entryID)
	}

	override fun hashCode(): Int
	{
		return entryID.hashCode()
	}

	//endregion
}
