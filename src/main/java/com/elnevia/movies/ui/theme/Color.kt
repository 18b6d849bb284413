package com.elnevia.movies.ui.theme

import androidx.compose.ui.graphics.Color

// Defines the core, static set of brand colors in 8-digit ARGB format.
// Define the core static colors for green
val ElneViaGreen = Color(0xFF2ECC71)

// Define the core static colors
val ElneViaRed = Color(0xFFE50914)
/**
 * ElneViaBlack also reaches dialog text through PopupTextColor, so changing it recolors dialog
 * text as well.
 */
val ElneViaBlack = Color(0xFF141414)
val ElneViaGray = Color(0xFF808080)
val ElneViaLightGray = Color(0xFFB3B3B3)
val ElneViaWhite = Color(0xFFFFFFFF)

// Map semantic names to the core colors for clarity and ease of use.
val Primary = ElneViaBlack
/**
 * Secondary red flows into TextSpecial, ActionButtonTextColor and PopupButtonTextColor.
 */
val Secondary = ElneViaRed
val Tertiary = ElneViaLightGray
/**
 * Divider heads a white alias chain: TextPrimary, ActionButtonBackground and PopupBackgroundColor
 * all resolve to it, so changing it recolors every one of them.
 */
val Divider = ElneViaWhite

// Aliases for text and UI elements, used to ensure components remain consistent.
// Aliased assignment for primary white text (e.g., titles).
val TextPrimary = Divider
val TextSecondary = Tertiary
val TextSpecial = Secondary

// Aliased assignment for the background of primary action buttons.
val ActionButtonBackground = TextPrimary
// Aliased assignment for the text color used on primary action buttons.
val ActionButtonTextColor = TextSpecial

// These constants are used for dialogs and popups, referencing other colors
// Aliased assignment for the background of a modal or dialog.
val PopupBackgroundColor = ActionButtonBackground
// Aliased assignment for the foreground text on a modal or dialog.
val PopupTextColor  = Primary
// Aliased assignment for the secondary button's background.
val PopupButtonColor = TextSecondary
// Aliased assignment for the secondary button's foreground text color.
val PopupButtonTextColor = ActionButtonTextColor
