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

/** Whole seconds left in [ms], rounded up: 0:01 shows until the interval ends. */
fun secondsLeft(ms: Long): Int = ((ms + 999) / 1000).toInt()
