/*
 * A callable that opens the category dialog by setting its shared flag to true.
 */
package com.elnevia.movies.ui

import androidx.compose.runtime.MutableState

internal class OpenCategoryDialogAction(
    private val showCategoryDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCategoryDialog.value = true
    }
}
