/*
 * Immutable value holding a download's progress, its downloaded and total byte counts, and an
 * integer status code.
 */
package com.elnevia.movies.entities

data class DownloadStatus(
    val progress: Float,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val status: Int
)
