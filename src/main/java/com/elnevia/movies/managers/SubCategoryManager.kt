package com.elnevia.movies.managers

import android.content.Context
import com.elnevia.movies.entities.SubCategory
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.query.Sort

class SubCategoryManager(private val ctx: Context? = null) {

    // Using ElneViaUtility for Realm management

    /**
     * Save a list of SubCategory objects to the database
     *
     * @param list List of SubCategory objects to save
     */
    fun saveSubCategoriesList(list: List<SubCategory>) {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Delete and insert run in one transaction, so readers never see a half-replaced
            // table. An empty list clears every subcategory.
            realm.writeBlocking {
                // Delete all existing subcategories before saving new ones
                delete(SubCategory::class)

                // Save the new list
                list.forEach { copyToRealm(it) }
            }
        } finally {
            // The finally block closes the realm even when the write throws.
            if (!realm.isClosed()) {
                realm.close()
            }
        }
    }

    /**
     * Add or update SubCategory objects without deleting existing ones
     *
     * @param list List of SubCategory objects to add or update
     */
    fun addOrUpdateSubCategories(list: List<SubCategory>) {
        // Unlike saveSubCategoriesList, an empty list changes nothing here.
        if (list.isEmpty()) return

        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                list.forEach { subCategory ->
                    // Ensure composite key is set
                    if (subCategory.compositeKey.isEmpty()) {
                        // The key is filled on the caller's object before copying, so it is stored
                        // with the record. It must come from the same generator that fromTypeAndID
                        // uses.
                        subCategory.compositeKey = SubCategory.generateCompositeKey(
                            subCategory.subCategoryType,
                            subCategory.subCategoryID
                        )
                    }
                    // SubCategory has no primary key: the stored record with this key is replaced
                    delete(query(SubCategory::class, "compositeKey == $0", subCategory.compositeKey))
                    copyToRealm(subCategory, UpdatePolicy.ALL)
                }
            }
        } finally {
            if (!realm.isClosed()) {
                realm.close()
            }
        }
    }

    /**
     * Get subcategories by type and optional category filter
     *
     * @param type Subcategory type
     * @param categoryList List of category IDs to filter by
     * @return List of SubCategory objects
     */
    fun getSubCategoriesList(type: Int, categoryList: List<Int> = emptyList()): List<SubCategory>? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val subCategoriesResults = if (categoryList.isEmpty()) {
                // No category filter, just filter by type
                realm.query(SubCategory::class, "subCategoryType == $0", type)
            } else {
                // Filter by both type and categories
                val movieCategoryString = categoryList.joinToString(",")
                // The IDs are joined into the query text. For example, [3, 7] gives "movieCategory
                // IN {3,7}".
                realm.query(SubCategory::class,
                    "subCategoryType == $0 AND movieCategory IN {$movieCategoryString}",
                    type)
            }.sort("subCategoryPriority", Sort.ASCENDING)

            return if (subCategoriesResults.count().find() > 0) {
                realm.copyFromRealm(subCategoriesResults.find())
            } else null
        } finally {
            if (!realm.isClosed()) {
                realm.close()
            }
        }
    }

    /**
     * Get subcategories by type and optional category filter with pagination
     *
     * @param type Subcategory type
     * @param categoryList List of category IDs to filter by
     * @param offset Starting position for pagination
     * @param limit Maximum number of items to return
     * @return List of SubCategory objects
     */
    fun getSubCategoriesListPaginated(type: Int, categoryList: List<Int> = emptyList(), offset: Int, limit: Int): List<SubCategory>? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Get all matching subcategories sorted by priority
            val subCategoriesResults = if (categoryList.isEmpty()) {
                // No category filter, just filter by type
                realm.query(SubCategory::class, "subCategoryType == $0", type)
            } else {
                // Filter by both type and categories
                val movieCategoryString = categoryList.joinToString(",")
                realm.query(SubCategory::class,
                    "subCategoryType == $0 AND movieCategory IN {$movieCategoryString}",
                    type)
            }.sort("subCategoryPriority", Sort.ASCENDING).find()

            // Returns null when nothing matches the filter at all.
            if (subCategoriesResults.isEmpty()) return null

            // Apply client-side pagination
            val paginatedResults = subCategoriesResults.drop(offset).take(limit)

            // Pagination runs over the full sorted result. With 25 rows, offset 20 and limit 10
            // give the last 5. An offset at or past the end also yields null. A negative offset or
            // limit makes drop or take throw.
            return if (paginatedResults.isNotEmpty()) {
                realm.copyFromRealm(paginatedResults)
            } else null
        } finally {
            if (!realm.isClosed()) {
                realm.close()
            }
        }
    }

    /**
     * Get a subcategory by its ID
     *
     * @param id SubCategory ID to look up
     * @return SubCategory object or null if not found
     */
    fun fromID(id: Int): SubCategory? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            // Matches on ID only, regardless of subCategoryType. If several rows share the ID, the
            // first result is returned.
            val subCategoryResults = realm.query(SubCategory::class, "subCategoryID == $0", id)

            if (subCategoryResults.count().find() > 0) {
                return realm.copyFromRealm(subCategoryResults.find().first())
            }

            return null
        } finally {
            if (!realm.isClosed()) {
                realm.close()
            }
        }
    }

    /**
     * Get a subcategory by its composite key
     *
     * @param compositeKey Composite key to look up
     * @return SubCategory object or null if not found
     */
    fun fromCompositeKey(compositeKey: String): SubCategory? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val subCategoryResults = realm.query(SubCategory::class, "compositeKey == $0", compositeKey)

            if (subCategoryResults.count().find() > 0) {
                return realm.copyFromRealm(subCategoryResults.find().first())
            }

            return null
        } finally {
            if (!realm.isClosed()) {
                realm.close()
            }
        }
    }

    /**
     * Get a subcategory by its type and ID combination
     *
     * @param type The type of subcategory
     * @param id The subcategory ID
     * @return SubCategory object or null if not found
     */
    fun fromTypeAndID(type: Int, id: Int): SubCategory? {
        // Builds the key with the same generator used when saving, so keys set by
        // addOrUpdateSubCategories and the migration are found.
        val compositeKey = SubCategory.generateCompositeKey(type, id)
        return fromCompositeKey(compositeKey)
    }

    /**
     * Migrate existing subcategories by setting their composite keys
     * This should be called once after adding the composite key field
     */
    fun migrateExistingSubCategories() {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                // Find all subcategories that don't have composite keys set
                val subCategories = query(SubCategory::class, "compositeKey == $0", "").find()

                // findLatest supplies the live version of each row so it can be changed inside
                // this write. Only rows whose key is still empty are touched, so calling again
                // changes nothing already migrated.
                subCategories.forEach { subCategory ->
                    findLatest(subCategory)?.let { liveSubCategory ->
                        liveSubCategory.compositeKey = SubCategory.generateCompositeKey(
                            liveSubCategory.subCategoryType,
                            liveSubCategory.subCategoryID
                        )
                    }
                }
            }
        } finally {
            if (!realm.isClosed()) {
                realm.close()
            }
        }
    }

}
