// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth):
// the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(private val scopes: Set<String>) {
    class Builder(options: GoogleSignInOptions) {
        private val scopes = options.scopes.toMutableSet()

        fun requestEmail(): Builder = apply { scopes += "email" }

        fun requestProfile(): Builder = apply { scopes += "profile" }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(scopes.toSet())
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(setOf("openid", "profile"))
    }
}
