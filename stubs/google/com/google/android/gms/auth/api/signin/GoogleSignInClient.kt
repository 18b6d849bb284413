// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val context: Context, private val options: GoogleSignInOptions) {
    /** Opens the sign-in screen; its result goes to GoogleSignIn.getSignedInAccountFromIntent. */
    val signInIntent: Intent
        get() = Intent(context, SignInHubActivity::class.java)

    /** Nobody is ever signed in here, so there is nothing to clear. */
    fun signOut(): Task<Void> = Tasks.forResult(null)
}
