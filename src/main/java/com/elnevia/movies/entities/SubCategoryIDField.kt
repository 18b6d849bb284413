/*
 * Gives untyped access to Series.subCategoryID; set narrows any Number with toInt, so a Long 7 is
 * stored as the Int 7.
 */
package com.elnevia.movies.entities

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object SubCategoryIDField : MutablePropertyReference1Impl
    (Series::class.java, "subCategoryID", "getSubCategoryID()I", 0) {

    override fun get(receiver: Any?): Any = (receiver as Series).subCategoryID
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Series).subCategoryID = (value as Number).toInt()
    }

}
