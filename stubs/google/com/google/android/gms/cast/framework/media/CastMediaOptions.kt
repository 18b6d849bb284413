// Stands in for com.google.android.gms.cast.framework.media.CastMediaOptions
// (play-services-cast-framework): the media notification and expanded controller settings, kept as given.
package com.google.android.gms.cast.framework.media

class CastMediaOptions private constructor(
    val notificationOptions: NotificationOptions?,
    val expandedControllerActivityClassName: String?,
) {
    class Builder {
        private var notificationOptions: NotificationOptions? = null
        private var expandedControllerActivityClassName: String? = null

        fun setNotificationOptions(options: NotificationOptions): Builder = apply { notificationOptions = options }

        fun setExpandedControllerActivityClassName(className: String): Builder =
            apply { expandedControllerActivityClassName = className }

        fun build(): CastMediaOptions = CastMediaOptions(notificationOptions, expandedControllerActivityClassName)
    }
}
