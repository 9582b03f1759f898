/*
 * Groups one theme's nine colors: background, surfaces, outline, foreground tones and accents.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.ui.graphics.Color

data class Palette(
    val bg: Color, val surface: Color, val surface2: Color, val line: Color,
    val fg: Color, val fg2: Color, val fg3: Color,
    val accent: Color, val accentSoft: Color,
)
