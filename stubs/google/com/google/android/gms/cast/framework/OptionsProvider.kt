// Stands in for com.google.android.gms.cast.framework.OptionsProvider (play-services-cast-framework):
// the app's class that hands the Cast framework its options.
package com.google.android.gms.cast.framework

import android.content.Context

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions

    fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>?
}
