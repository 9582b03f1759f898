/*
 * Assigns one fixed color to every workout phase through a single lookup.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.ui.graphics.Color
import de.selviza.zirkeltakt.model.Phase

/** Phase colors are theme-independent. */
object PhaseColors {
    val Prepare = Color(0xFF6F5CE6)
    val Work = Color(0xFFE8481F)
    val Rest = Color(0xFF0E8F87)
    val RoundRest = Color(0xFFB7780A)
    val Cooldown = Color(0xFF3A6FE0)
    /**
     * The when has no else branch, so adding a Phase constant breaks compilation until it is
     * mapped here.
     */
    fun of(p: Phase): Color = when (p) {
        Phase.PREPARE -> Prepare
        Phase.WORK -> Work
        Phase.REST -> Rest
        Phase.ROUND_REST -> RoundRest
        Phase.COOLDOWN -> Cooldown
    }
}
