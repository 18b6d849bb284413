// Stands in for com.google.android.gms.common.SignInButton (play-services-base): the "Sign in" button
// that starts Google sign-in.
package com.google.android.gms.common

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class SignInButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    init {
        text = "Sign in"
    }
}
