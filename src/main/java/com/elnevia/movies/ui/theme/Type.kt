/*
 * Builds the app's text styling: a Poppins family from four bundled font resources keyed by weight
 * and style, standalone Poppins styles for direct use, and a Material 3 Typography that
 * ElneViaTheme passes to MaterialTheme. That Typography uses the default font family rather than
 * Poppins, so text styled from MaterialTheme.typography renders in Poppins only when a composable
 * picks a standalone style.
 */
package com.elnevia.movies.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.elnevia.movies.R

// Defines Poppins as the primary font.
val Poppins = FontFamily(
    Font(R.font.poppins, FontWeight.Normal),
    Font(R.font.poppins_bold, FontWeight.Bold),
    Font(R.font.poppins_italic, FontWeight.Normal, style = FontStyle.Italic),
    Font(R.font.poppins_bold_italic, FontWeight.Bold, style = FontStyle.Italic)
)

// Text styles which can be used in various composables.
val dashboardContentTitleStyle = TextStyle(fontSize = 17.5f.sp, fontWeight = FontWeight.Bold, fontFamily = Poppins)
val smallTextStyle = TextStyle(fontSize = 13.5f.sp, fontWeight = FontWeight.Normal, fontFamily = Poppins)
val bottomNavStyle = TextStyle(fontSize = 12.0f.sp, fontWeight = FontWeight.Normal, fontFamily = Poppins)

/**
 * body1 and bodySmall stand apart from the Typography roles with similar names, so editing them
 * leaves MaterialTheme.typography unchanged.
 */
val body1 = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal, fontFamily = Poppins)
val bodySmall = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = Poppins)

/**
 * Only three roles are overridden here; every other role, such as bodyMedium, keeps its Material 3
 * default.
 */
val Typography = Typography(
    titleLarge = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.sp,
        lineHeight = 28.sp
    ),
    bodyLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp
    ),
    labelSmall = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.5.sp,
        lineHeight = 16.sp
    )
)
