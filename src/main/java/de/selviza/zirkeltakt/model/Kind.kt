package de.selviza.zirkeltakt.model

import kotlinx.serialization.Serializable

/** Whether a workout is its own list of exercises or a combo that plays other workouts in turn. */
@Serializable
enum class Kind {
    /**
     * Serialized by name, so renaming an entry breaks previously saved data.
     */
    SINGLE,
    COMBO,
}
