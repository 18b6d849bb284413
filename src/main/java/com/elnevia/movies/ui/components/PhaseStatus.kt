package com.elnevia.movies.ui.components

/**
 * Status of a download phase
 */
enum class PhaseStatus {
    /**
     * Declaration order fixes ordinal and compareTo results; reordering changes both.
     */
    COMPLETED,
    CURRENT,
    PENDING,
    SKIPPED
}
