// Stands in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity (play-services-auth),
// the screen GoogleSignInClient.signInIntent opens: no Google account can be chosen on this host, so
// it ends at once as cancelled.
package com.google.android.gms.auth.api.signin.internal

import android.app.Activity
import android.os.Bundle

class SignInHubActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
