/*
 * Holds one workout's settings as an immutable serializable record, where every property except id
 * and name has a default.
 */
package de.selviza.zirkeltakt.model

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization lets defaulted properties be absent from the input, and
 * they then take these values.
 */
@Serializable
data class Workout(
    val id: String,
    val kind: Kind = Kind.SINGLE,
    val name: String,
    val prepare: Int = 0,
    val exercises: List<Exercise> = emptyList(),
    val rest: Int = 15,
    val rounds: Int = 1,
    val restBetweenRounds: Int = 0,
    val cooldown: Int = 0,
    val skipLastRest: Boolean = false,
    val parts: List<String> = emptyList(),
    val announce: Boolean = false,
)
