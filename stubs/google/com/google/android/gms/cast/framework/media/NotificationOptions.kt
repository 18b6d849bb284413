// Stands in for com.google.android.gms.cast.framework.media.NotificationOptions
// (play-services-cast-framework): the Cast media notification's settings, kept as given.
package com.google.android.gms.cast.framework.media

class NotificationOptions private constructor(val targetActivityClassName: String?) {
    class Builder {
        private var targetActivityClassName: String? = null

        fun setTargetActivityClassName(className: String): Builder = apply { targetActivityClassName = className }

        fun build(): NotificationOptions = NotificationOptions(targetActivityClassName)
    }
}
