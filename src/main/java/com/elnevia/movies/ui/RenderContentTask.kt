package com.elnevia.movies.ui

// Empty effect body; runs nothing.
internal fun renderContentTask() { }
