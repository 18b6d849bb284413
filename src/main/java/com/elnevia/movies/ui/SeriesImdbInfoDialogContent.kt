/*
 * Draws a full-screen dimmed backdrop with a rounded black card centred on it, and lays out
 * SeriesImdbInfoDialogColumnContent inside the card. Every input except dialogHeight and
 * buttonWidth goes unchanged to that column. buttonWidth turns from a plain Float into dp.
 */
package com.elnevia.movies.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elnevia.movies.entities.Series
import com.elnevia.movies.managers.ImdbDataManager
import com.elnevia.movies.ui.theme.ElneViaBlack
@Composable
fun SeriesImdbInfoDialogContent(dialogHeight: Float, series: Series, imdbDataManager: ImdbDataManager, segments: List<String>, buttonWidth: Float, selectedIndex: MutableState<Int>, onDismiss: () -> Unit) {
    // The box fills the screen, so its 80 percent opaque black covers what lies behind it. The
    // padding keeps the card 16 dp from the sides and 32 dp from the top and bottom.
    Box(modifier = Modifier.fillMaxSize().background(ElneViaBlack.copy(alpha = 0.8f)).padding(horizontal = 16.dp, vertical = 32.dp), contentAlignment = Alignment.Center) {
        // dialogHeight, read as dp, only caps the card's height, so shorter content makes a
        // shorter card.
        Card(modifier = Modifier.fillMaxWidth().heightIn(max = dialogHeight.dp).background(ElneViaBlack, RoundedCornerShape(12.dp)), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = ElneViaBlack)) {
            // selectedIndex goes down as MutableState, so the column can write the chosen segment
            // back to the caller's state.
            SeriesImdbInfoDialogColumnContent(series, imdbDataManager, segments, buttonWidth.dp, selectedIndex, onDismiss)
        }
    }
}
