package de.selviza.zirkeltakt.model

import kotlinx.serialization.Serializable

/** Whether an exercise entry is one movement or a combo. */
@Serializable
enum class Kind {
    /**
     * Serialized by name, so renaming an entry breaks previously saved data.
     */
    SINGLE,
    COMBO,
}
