package com.elnevia.movies.ui.components

import com.elnevia.movies.ui.model.DownloadProgress
import kotlin.reflect.KClass

/**
 * Information about a download phase
 */
data class PhaseInfo(
    val name: String,
    val description: String,
    val phaseClass: KClass<out DownloadProgress>
)
