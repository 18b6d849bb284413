/*
 * Supplies a downloads icon that pulses while downloads run, and a factory for a bottom-navigation
 * entry that exists only while something is downloading. The icon's size comes from an endless
 * transition. The entry's click opens DownloadsScreen using the Context the caller passed in.
 */
package com.elnevia.movies.ui.components

import android.content.Context
import android.content.Intent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.elnevia.movies.R
import com.elnevia.movies.ui.DownloadsScreen
import com.elnevia.movies.ui.theme.ElneViaRed
@Composable
fun DownloadIndicatorIcon(
    isActive: Boolean,
    modifier: Modifier = Modifier,
    tint: Color = ElneViaRed
) {
    // The transition keeps running even when inactive, but then both endpoints are 1f, so nothing
    // visibly moves.
    val infiniteTransition = rememberInfiniteTransition(label = "download_pulse")

    // When active, the scale goes from 1.0 to 1.2 over 1000 ms and then reverses, giving a
    // two-second pulse.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = if (isActive) 1.2f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse_scale"
    )

    Icon(
        painterResource(R.drawable.download_icon),
        contentDescription = "Downloads",
        modifier = modifier
            .size(24.dp)
            .scale(if (isActive) scale else 1f),
        tint = tint
    )
}

/**
 * Returns null when nothing is downloading, so callers leave the entry out of the bar.
 */
fun createDownloadIndicatorNavItem(context: Context, hasActiveDownloads: Boolean): BottomNavItem? {
    return if (hasActiveDownloads) {
        // CLEAR_TOP plus SINGLE_TOP makes a click return to an existing DownloadsScreen in the
        // task instead of stacking a new copy.
        BottomNavItem(
            label = "Downloads",
            iconRes = R.drawable.download_icon,
            selectedColor = ElneViaRed,
            unselectedColor = ElneViaRed,
            onClick = {
                val intent = Intent(context, DownloadsScreen::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                context.startActivity(intent)
            }
        )
    } else {
        null
    }
}
