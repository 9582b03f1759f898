/*
 * Serializable root of workouts, history and settings; every field has a default, with version
 * defaulting to 2.
 */
package de.selviza.zirkeltakt.model

import kotlinx.serialization.Serializable

@Serializable
data class AppData(
    val version: Int = 2,
    val workouts: List<Workout> = emptyList(),
    val history: List<HistoryEntry> = emptyList(),
    val settings: Settings = Settings(),
)
