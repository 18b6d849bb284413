// Stands in for com.google.android.gms.cast.framework.CastOptions (play-services-cast-framework): the
// options the app gives the Cast framework, kept as given.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.framework.media.CastMediaOptions

class CastOptions private constructor(
    val receiverApplicationId: String,
    val castMediaOptions: CastMediaOptions?,
    val stopReceiverApplicationWhenEndingSession: Boolean,
) {
    class Builder {
        private var receiverApplicationId = ""
        private var castMediaOptions: CastMediaOptions? = null
        private var stopReceiverApplicationWhenEndingSession = false

        fun setReceiverApplicationId(id: String): Builder = apply { receiverApplicationId = id }

        fun setCastMediaOptions(options: CastMediaOptions): Builder = apply { castMediaOptions = options }

        fun setStopReceiverApplicationWhenEndingSession(stop: Boolean): Builder =
            apply { stopReceiverApplicationWhenEndingSession = stop }

        fun build(): CastOptions =
            CastOptions(receiverApplicationId, castMediaOptions, stopReceiverApplicationWhenEndingSession)
    }
}
