/*
 * Defines the closed set of destinations the app can show, with Edit and Info carrying their
 * parameters.
 */
package de.selviza.zirkeltakt

import de.selviza.zirkeltakt.ui.InfoKind

/** Navigation screens. */
sealed interface Screen {
    data object List : Screen
    data class Edit(val id: String, val fresh: Boolean = false) : Screen
    data object Settings : Screen
    data object History : Screen
    data class Info(val kind: InfoKind) : Screen
}
