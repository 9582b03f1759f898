package de.selviza.zirkeltakt.timer

import de.selviza.zirkeltakt.model.Interval

/**
 * Immutable snapshot; every field is val, so a new state comes from copy() or construction.
 */
data class TimerState(
    val workoutId: String,
    val workoutName: String,
    val intervals: List<Interval>,
    val index: Int,
    val remainingMs: Long,
    val elapsedMs: Long,
    val totalMs: Long,
    val paused: Boolean,
    val finished: Boolean,
    val pulse: Int,
)
