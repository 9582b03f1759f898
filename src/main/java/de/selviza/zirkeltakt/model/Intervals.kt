package de.selviza.zirkeltakt.model

/**
 * Expands a [Workout] into the interval list the timer plays.
 *
 * [lookup] resolves a combo part id to its Workout; unresolved ids and non-single parts are skipped.
 */
object Intervals {

    fun build(w: Workout, lookup: (String) -> Workout?, leadIn: Int = 0): List<Interval> {
        val base = when (w.kind) {
            Kind.COMBO -> {
                // Unresolved ids drop out via mapNotNull, nested combos and parts that play nothing
                // via the filter, so partIndex and partCount count only the parts that are kept.
                val subs = w.parts.mapNotNull(lookup).filter { it.kind == Kind.SINGLE }
                    .map { it to single(it) }.filter { it.second.isNotEmpty() }
                subs.flatMapIndexed { i, (sub, plan) ->
                    plan.map { it.copy(partName = sub.name, partIndex = i + 1, partCount = subs.size) }
                }
            }
            Kind.SINGLE -> single(w)
        }
        // If a lead-in is wanted and the plan doesn't already start with PREPARE, add one.
        return if (leadIn > 0 && base.isNotEmpty() && base.first().phase != Phase.PREPARE) {
            // A lead-in is added only when the plan starts with WORK or REST, so a workout's own
            // PREPARE is never doubled. An empty plan stays empty.
            listOf(Interval(Phase.PREPARE, leadIn)) + base
        } else base
    }

    private fun single(w: Workout): List<Interval> {
        // Exercises with zero work time are skipped and not counted in exCount. With none left,
        // the workout contributes nothing, not even its prepare or cooldown.
        val ex = w.exercises.filter { it.work > 0 }
        if (ex.isEmpty()) return emptyList()
        val out = mutableListOf<Interval>()
        if (w.prepare > 0) out += Interval(Phase.PREPARE, w.prepare)
        // With rounds below 1 this loop is empty, yet prepare and cooldown are still emitted.
        for (r in 1..w.rounds) {
            for ((i, e) in ex.withIndex()) {
                out += Interval(Phase.WORK, e.work, exercise = e.name.trim(),
                    exIndex = i + 1, exCount = ex.size, round = r, rounds = w.rounds)
                val lastEx = i == ex.lastIndex
                val lastOverall = lastEx && r == w.rounds
                // The rest after a round's last exercise is dropped when a between-rounds rest follows;
                // skipLastRest drops the rest after the very last exercise.
                val roundRestFollows = lastEx && r < w.rounds && w.restBetweenRounds > 0
                // With rounds=2 and rest and restBetweenRounds set, round 1 ends WORK, ROUND_REST
                // rather than WORK, REST, ROUND_REST.
                val skipThis = roundRestFollows || (w.skipLastRest && lastOverall)
                if (w.rest > 0 && !skipThis) {
                    out += Interval(Phase.REST, w.rest, round = r, rounds = w.rounds)
                }
            }
            if (r < w.rounds && w.restBetweenRounds > 0) {
                out += Interval(Phase.ROUND_REST, w.restBetweenRounds, round = r, rounds = w.rounds)
            }
        }
        if (w.cooldown > 0) out += Interval(Phase.COOLDOWN, w.cooldown)
        return out
    }

    fun total(list: List<Interval>) = list.sumOf { it.seconds }
}
