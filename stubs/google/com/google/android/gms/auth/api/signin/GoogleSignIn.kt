// Stands in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth). Signing in
// needs Google's servers and a Google account on the device, which this host lacks: every sign-in
// ends with no account.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(context, options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        Tasks.forException(IllegalStateException("Google sign-in ended with no account"))
}
