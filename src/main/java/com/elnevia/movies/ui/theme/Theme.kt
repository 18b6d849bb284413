package com.elnevia.movies.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

// Fallback/Old dark color scheme using named static colors.
private val DarkColorSchemeOld = darkColorScheme(
    primary = Primary,
    secondary = Secondary,
    tertiary = Tertiary
)

/**
 * M3 Dark color scheme mapping roles to ElneVia custom colors.
 */
val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = ElneViaBlack, // Main background color
    onPrimary = ElneViaWhite,
    secondary = ElneViaRed, // Accent color
    onSecondary = ElneViaWhite,
    tertiary = ElneViaLightGray, // Lighter background/secondary element
    background = ElneViaBlack, // Explicitly set background role
    onBackground = ElneViaWhite, // Main text color
    surface = ElneViaGray,
    onSurface = ElneViaWhite // Text on surfaces
)

/**
 * M3 Light color scheme mapping roles to ElneVia custom colors.
 */
val LightColorScheme: ColorScheme = lightColorScheme(
    primary = ElneViaBlack, // Using black for primary/background, consistent with old scheme
    onPrimary = ElneViaBlack,
    secondary = ElneViaRed,
    onSecondary = ElneViaBlack,
    tertiary = ElneViaLightGray,
    background = ElneViaBlack,
    onBackground = ElneViaBlack, // Using Dark text on a dark background
    surface = ElneViaGray,
    onSurface = ElneViaBlack
)

// Fallback/Old light color scheme using named static colors.
private val LightColorSchemeOld = lightColorScheme(
    primary = Primary,
    secondary = Secondary,
    tertiary = Tertiary
)

/**
 * Picks the color scheme, keeps the status bar in step with it, and supplies the colors and
 * Typography to everything in content.
 */
@Composable
fun ElneViaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Both conditions are required: dynamicColor defaults to false, and the dynamic scheme
        // functions exist only from Android 12 (API 31, S) onward.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        // Use the Dark color scheme that references the custom ElneVia colors
        darkTheme -> DarkColorScheme
        // Use the Light color scheme that references the custom ElneVia colors
        else -> LightColorScheme
    }

    // Status bar management and color update logic
    val view = LocalView.current
    // Skipped in the layout preview, where the view's context is not an Activity and the window
    // cast would fail.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the window colors re-sync
        // whenever darkTheme or the chosen scheme changes.
        SideEffect {
            // This cast throws ClassCastException if the theme is hosted under a context that is
            // not an Activity.
            val window = (view.context as Activity).window

            // 1. Set status bar color to the theme's primary color for app integration
            window.statusBarColor = colorScheme.primary.toArgb()

            // 2. Set the status bar icon appearance from the status bar color
            WindowCompat.getInsetsController(window, view).apply {
                // Light status bar appearance (dark icons) is enabled only when the bar color is light
                isAppearanceLightStatusBars = colorScheme.primary.luminance() > 0.5f
            }
        }
    }

    // Only titleLarge, bodyLarge and labelSmall are overridden in Typography; every other role
    // keeps the Material 3 default.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
