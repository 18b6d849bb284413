// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth):
// the signed-in account's name and email.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount internal constructor(
    val givenName: String?,
    val familyName: String?,
    val email: String?,
)
