/*
 * Names the stage a download was in, carried by progress and failure states.
 */
package com.elnevia.movies.ui.model

enum class DownloadPhase {
    REQUESTING,
    QUEUING,
    CONNECTING,
    CONNECTED,
    DOWNLOADING,
    PROCESSING,
    WAITING_NETWORK
}
