package de.selviza.zirkeltakt.model

/**
 * One phase the timer runs. [seconds] is its length. Displayed exercise/part metadata lets the UI
 * show "which station / turn" during work and "what's next" during rest.
 */
data class Interval(
    val phase: Phase,
    val seconds: Int,
    val exercise: String = "",   // exercise name (for WORK)
    val exIndex: Int = 0,
    val exCount: Int = 0,
    val round: Int = 0,
    val rounds: Int = 0,
    val partName: String = "",  // combo only -- the sub-workout this belongs to
    val partIndex: Int = 0,
    val partCount: Int = 0,
)
