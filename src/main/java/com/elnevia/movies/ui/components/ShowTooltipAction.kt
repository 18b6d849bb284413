/*
 * Shows a tooltip for a fixed time and then hides it, working in the given coroutine scope so
 * invoke returns at once.
 */
package com.elnevia.movies.ui.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TooltipState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private class ShowTooltipAction(
    private val coroutineScope: CoroutineScope,
    private val tooltipState: TooltipState
) : () -> Unit {
    @OptIn(ExperimentalMaterial3Api::class)
    override fun invoke() {
        coroutineScope.launch {
            // show() runs in a child coroutine, so the timer starts without waiting for show() to
            // return.
            launch { tooltipState.show() }
            // Keeps the tooltip up for 3000 ms after show() is started.
            delay(3000)
            tooltipState.dismiss()
        }
    }
}
