/*
 * Turns Gson's untyped map nodes into typed lists of sub-categories, movie DTOs and series DTOs.
 * Each parser returns an empty list rather than null when the root is null or the expected key is
 * missing or of another type. Entries that are not maps are skipped without being reported.
 */
package com.elnevia.movies.util

import com.google.gson.internal.LinkedTreeMap
import com.elnevia.movies.entities.MovieDTO
import com.elnevia.movies.entities.SeriesDTO
import com.elnevia.movies.entities.SubCategory

object JsonParserUtil {
    /**
     * The result lists every movie sub-category, tagged with content type 1, before every series
     * sub-category, tagged 2, each group in source order. For example, two movie nodes and one
     * series node give [movie, movie, series].
     */
    fun parseSubCategoriesFromNode(rootNode: LinkedTreeMap<*, *>?): List<SubCategory> {
        val subCategories = mutableListOf<SubCategory>()
        rootNode ?: return emptyList()

        (rootNode["subCategories"] as? LinkedTreeMap<*, *>)?.let { subCategoriesNode ->
            // Content type 1: movie sub-categories
            (subCategoriesNode["movies"] as? List<*>)?.forEach { categoryNode ->
                (categoryNode as? LinkedTreeMap<*, *>)?.let {
                    subCategories.add(SubCategory.fromJSON(it, 1))
                }
            }
            // Content type 2: series sub-categories
            (subCategoriesNode["series"] as? List<*>)?.forEach { categoryNode ->
                (categoryNode as? LinkedTreeMap<*, *>)?.let {
                    subCategories.add(SubCategory.fromJSON(it, 2))
                }
            }
        }
        return subCategories
    }

    fun parseMoviesFromNode(rootNode: LinkedTreeMap<*, *>?): List<MovieDTO> {
        rootNode ?: return emptyList()
        // mapNotNull drops array entries that are not LinkedTreeMap, so the result can be shorter
        // than the JSON array. A missing or non-list "movies" value gives emptyList().
        return (rootNode["movies"] as? List<*>)?.mapNotNull { movieNode ->
            (movieNode as? LinkedTreeMap<*, *>)?.let { MovieDTO.fromJSON(it) }
        } ?: emptyList()
    }

    fun parseSeriesFromNode(rootNode: LinkedTreeMap<*, *>?): List<SeriesDTO> {
        rootNode ?: return emptyList()
        // Follows the same rules as parseMoviesFromNode, reading the "series" key instead.
        return (rootNode["series"] as? List<*>)?.mapNotNull { seriesNode ->
            (seriesNode as? LinkedTreeMap<*, *>)?.let { SeriesDTO.fromJSON(it) }
        } ?: emptyList()
    }
}
