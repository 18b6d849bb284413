package com.elnevia.movies.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract

// Always reports the document tree picker as available
fun Context.isOpenDocumentTreeAvailable(): Boolean {
    // The receiver is never consulted, so every device gets the same answer.
    return true
}

/**
 * The file path of a directory picked with OpenDocumentTree: a tree on the primary volume maps to
 * the external storage directory, others to /storage/<volume>.
 */
fun treeUriToPath(uri: Uri): String? {
    val parts = DocumentsContract.getTreeDocumentId(uri).split(":", limit = 2)
    val root = if (parts[0] == "primary") Environment.getExternalStorageDirectory().path else "/storage/${parts[0]}"
    return if (parts.size > 1 && parts[1].isNotEmpty()) "$root/${parts[1]}" else root
}
