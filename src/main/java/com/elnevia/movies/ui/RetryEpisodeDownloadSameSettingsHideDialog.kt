/*
 * Closes the download-manage dialog on SeriesDetailsScreen without starting any download.
 */
package com.elnevia.movies.ui

suspend fun SeriesDetailsScreen.hideDownloadManageDialog() {
    showDownloadManageDialog = false
}
