// Stand-in for the Fetch download library (fetch2.Status): the state of a download.
package com.tonyodev.fetch2

enum class Status {
    NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED, ADDED
}
