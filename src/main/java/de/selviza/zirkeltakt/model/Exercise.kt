/*
 * Serializable exercise pairing a name with a work value that defaults to 30.
 */
package de.selviza.zirkeltakt.model

import kotlinx.serialization.Serializable

@Serializable
data class Exercise(
    val name: String = "",
    val work: Int = 30,
)
