package de.selviza.zirkeltakt.model

import kotlinx.serialization.Serializable

/** One completed (or stopped) workout session. */
@Serializable
data class HistoryEntry(
    val name: String,
    val startedAt: Long,
    val seconds: Int,
    val completed: Boolean,
)
