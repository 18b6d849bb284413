/*
 * Keeps at most one signed-in User in the default Realm. Each call opens its own Realm and closes
 * it in a finally block. Saving replaces any stored account, and logout deletes all accounts.
 * getUserAccount returns a detached copy or null, and isUserLoggedIn only checks that result for
 * null.
 */
package com.elnevia.movies.managers

import android.content.Context
import com.elnevia.movies.entities.User
import com.elnevia.movies.util.ElneViaUtility
import io.realm.kotlin.ext.query

class UserManager(private val ctx: Context? = null) {
    fun saveUserAccount(user: User) {
        val realm = ElneViaUtility.defaultRealm()

        try {
            realm.writeBlocking {
                // Only one account is kept at a time
                delete(User::class)
                copyToRealm(user)
            }
        } finally {
            realm.close()
        }
    }

    fun isUserLoggedIn(): Boolean {
        this.getUserAccount().let {
            return it != null
        }
    }

    fun getUserAccount(): User? {
        val realm = ElneViaUtility.defaultRealm()
        try {
            val userQuery = realm.query<User>()
            if (userQuery.count().find() > 0L) {
                // The unmanaged copy stays readable after the finally block closes the realm.
                return realm.copyFromRealm(userQuery.find().first())
            }
            return null
        } finally {
            realm.close()
        }
    }

    fun logout() {
        val realm = ElneViaUtility.defaultRealm()
        try {
            realm.writeBlocking {
                delete(User::class)
            }
        } finally {
            realm.close()
        }
    }
}
