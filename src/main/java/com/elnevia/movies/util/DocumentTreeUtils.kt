package com.elnevia.movies.util

import android.content.Context

// Always reports the document tree picker as available
fun Context.isOpenDocumentTreeAvailable(): Boolean {
    // The receiver is never consulted, so every device gets the same answer.
    return true
}
