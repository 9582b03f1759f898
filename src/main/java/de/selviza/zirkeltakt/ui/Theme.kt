/*
 * Builds the app's Compose theme from two hand-picked palettes, choosing one by the system
 * dark-mode setting. TaktTheme feeds the chosen palette into Material 3's color scheme and also
 * exposes it through LocalPalette, so composables can read either Material roles or raw palette
 * colors. NumFont supplies a variable font at six explicit weights.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import de.selviza.zirkeltakt.R

/** Variable Outfit with explicit variation-axis settings for every weight we use. */
private fun outfit(w: Int) = Font(R.font.outfit, weight = FontWeight(w),
    variationSettings = FontVariation.Settings(FontVariation.weight(w)))

/**
 * Each entry pins the font's weight axis to its own value, so asking for FontWeight(300) renders
 * the variable font at weight 300.
 */
val NumFont = FontFamily(outfit(200), outfit(300), outfit(400), outfit(500), outfit(600), outfit(700))

private val Light = Palette(
    bg = Color(0xFFF3F2F7), surface = Color(0xFFFFFFFF), surface2 = Color(0xFFE9E8EF),
    line = Color(0xFFDAD9E2), fg = Color(0xFF16151C), fg2 = Color(0xFF5E5C6B), fg3 = Color(0xFF9391A0),
    accent = Color(0xFFE8481F), accentSoft = Color(0xFFFDE5DD),
)
private val Dark = Palette(
    bg = Color(0xFF0E0E12), surface = Color(0xFF1A1A20), surface2 = Color(0xFF25252D),
    line = Color(0xFF2F2F38), fg = Color(0xFFF2F1F6), fg2 = Color(0xFFA9A7B5), fg3 = Color(0xFF6E6C7A),
    accent = Color(0xFFFF6A42), accentSoft = Color(0xFF3A1E17),
)

/**
 * Static local: outside TaktTheme it reads Light, and a change recomposes the whole providing
 * subtree, which only happens when the system theme flips.
 */
val LocalPalette = staticCompositionLocalOf { Light }

@Composable
fun TaktTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    val p = if (dark) Dark else Light
    // Both branches use the same role mapping; the first two positional arguments are primary and
    // onPrimary, giving white on accent. All three surfaceContainer levels get plain surface, so
    // containers show no tonal steps.
    val scheme = if (dark) darkColorScheme(p.accent, Color.White, background = p.bg, onBackground = p.fg,
            surface = p.surface, onSurface = p.fg, surfaceVariant = p.surface2, onSurfaceVariant = p.fg2,
            outline = p.line, outlineVariant = p.line, secondaryContainer = p.accentSoft, onSecondaryContainer = p.accent,
            surfaceContainer = p.surface, surfaceContainerHigh = p.surface, surfaceContainerLow = p.surface)
        else lightColorScheme(p.accent, Color.White, background = p.bg, onBackground = p.fg,
            surface = p.surface, onSurface = p.fg, surfaceVariant = p.surface2, onSurfaceVariant = p.fg2,
            outline = p.line, outlineVariant = p.line, secondaryContainer = p.accentSoft, onSecondaryContainer = p.accent,
            surfaceContainer = p.surface, surfaceContainerHigh = p.surface, surfaceContainerLow = p.surface)
    // Wrapping MaterialTheme lets every composable in content read LocalPalette.current as the
    // same palette behind the scheme.
    CompositionLocalProvider(LocalPalette provides p) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
