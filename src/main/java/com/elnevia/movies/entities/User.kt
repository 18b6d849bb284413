/*
 * Defines a Realm-stored user record keyed by userID, built from a Gson-parsed JSON map, whose
 * equality and hash depend only on that ID.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class User : RealmObject {
    @PrimaryKey
    var userID : Int = 0
    var firstName : String = ""
    var lastName : String = ""
    var email : String = ""
    var phone : String = ""
    var language : String = "en"
    var showNotifications : Boolean = true

    companion object {
        fun fromJSON(node: LinkedTreeMap<*, *>): User {
            // Gson reads untyped JSON numbers as Double, so the ID is cast to Double and then
            // truncated, turning 42.0 into 42; a missing or differently typed key makes any of
            // these casts throw.
            val userID = (node["userID"] as Double).toInt()
            val firstName = node["firstName"] as String
            val lastName = node["lastName"] as String
            val email = node["email"] as String
            val phone = node["phone"] as String
            // The language value comes from the "userLanguage" key, not "language".
            val language = node["userLanguage"] as String
            val showNotifications = node["showNotifications"] as Boolean

            return User().apply {
                this.userID = userID
                this.firstName = firstName
                this.lastName = lastName
                this.email = email
                this.phone = phone
                this.language = language
                this.showNotifications = showNotifications
            }
        }
    }

    /**
     * Two users with the same userID are equal whatever their other fields hold.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false

        return (other is User && other.userID == this.userID)
    }

    /**
     * The hash is the ID itself, so equal users hash alike.
     */
    override fun hashCode(): Int = userID
}
