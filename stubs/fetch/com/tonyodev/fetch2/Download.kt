// Stand-in for the Fetch download library (fetch2.Download): a snapshot of one managed download.
// The stand-in also keeps these records (as JSON) across process restarts.
package com.tonyodev.fetch2

import com.tonyodev.fetch2core.Extras

data class Download(
    val id: Int,
    val url: String,
    val file: String,
    val status: Status,
    val error: Error,
    /** Bytes in the file so far. */
    val downloaded: Long,
    /** Content length, -1 while unknown. */
    val total: Long,
    val extras: Extras,
    /** -1 while unknown. */
    val etaInMilliSeconds: Long = -1,
    val downloadedBytesPerSecond: Long = 0
)
