/*
 * Holds inclusive integer ranges bounding each timer value, plus a fixed cap on exercise count.
 */
package de.selviza.zirkeltakt.model

/** Allowed ranges for timer values. */
object Limits {
    val PREPARE: IntRange = 0..600
    /**
     * Unlike REST and the other pauses, WORK's range starts at 1, excluding zero.
     */
    val WORK: IntRange = 1..3600
    val REST: IntRange = 0..3600
    val ROUNDS: IntRange = 1..50
    val ROUND_REST: IntRange = 0..3600
    val COOLDOWN: IntRange = 0..3600
    const val MAX_EXERCISES: Int = 40
}
