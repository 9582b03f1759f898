package de.selviza.zirkeltakt.model

import kotlinx.serialization.Serializable

/** App-wide settings. */
@Serializable
data class Settings(
    val sound: Boolean = true,
    val countdown: Boolean = true,
    val vibrate: Boolean = true,
    val voice: Boolean = false,
    val keepScreenOn: Boolean = true,
    val language: String = "system",
    val leadIn: Int = 5,
)
