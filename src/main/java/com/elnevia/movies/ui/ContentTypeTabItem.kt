package com.elnevia.movies.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.elnevia.movies.ui.components.ElneViaTabRow

/**
 * Lazy item body rendering the content type tab row.
 */
@Composable
internal fun ContentTypeTabItem(selectedContentType: MutableState<String>) = ElneViaTabRow(if (selectedContentType.value == "Movies") 0 else 1, listOf<String>("Movies", "Series"), remember { SelectedContentTypeSetter(selectedContentType) })
