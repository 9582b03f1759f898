/*
 * Checks Intervals.build, which flattens a workout or routine into an ordered list of timed
 * intervals, and the time-text helpers parseTime and formatTime. The fixture two has Squats for 20
 * s and Plank for 30 s, 10 s rest, two rounds and 60 s between rounds.
 */
package de.selviza.zirkeltakt.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class IntervalsTest {
    private val two = Workout(id = "a", name = "A", exercises = listOf(Exercise("Squats", 20), Exercise("Plank", 30)),
        rest = 10, rounds = 2, restBetweenRounds = 60)

    private fun phases(ivs: List<Interval>) = ivs.map { it.phase to it.seconds }

    @Test
    fun theRestBeforeARoundRestIsDroppedAndTheLastRestStays() {
        // Round one ends on the 60 s round rest in place of its trailing 10 s rest; the final
        // round keeps its trailing rest.
        assertEquals(
            listOf(Phase.WORK to 20, Phase.REST to 10, Phase.WORK to 30, Phase.ROUND_REST to 60,
                Phase.WORK to 20, Phase.REST to 10, Phase.WORK to 30, Phase.REST to 10),
            phases(Intervals.build(two, { null })),
        )
    }

    @Test
    fun skipLastRestDropsTheRestAfterTheVeryLastExercise() {
        val ivs = Intervals.build(two.copy(skipLastRest = true, cooldown = 45), { null })
        assertEquals(listOf(Phase.WORK to 30, Phase.COOLDOWN to 45), phases(ivs).takeLast(2))
    }

    @Test
    fun theLeadInComesOnlyWithoutAnOwnPrepare() {
        // The third argument is a lead-in of 5 s, used only when the workout's own prepare is
        // unset. A workout with no exercises yields nothing, lead-in included.
        assertEquals(Phase.PREPARE to 5, phases(Intervals.build(two, { null }, 5)).first())
        val own = Intervals.build(two.copy(prepare = 10), { null }, 5)
        assertEquals(listOf(Phase.PREPARE to 10, Phase.WORK to 20), phases(own).take(2))
        assertEquals(emptyList<Interval>(), Intervals.build(two.copy(exercises = emptyList()), { null }, 5))
    }

    @Test
    fun routinesSkipUnknownIdsAndNestedRoutines() {
        val nested = Workout(id = "n", kind = Kind.COMBO, name = "N", parts = listOf("a"))
        val routine = Workout(id = "r", kind = Kind.COMBO, name = "R", parts = listOf("gone", "n", "a"))
        // "gone" is not found and "n" is itself a routine, so only "a" contributes: the same
        // intervals as two alone, each tagged part 1 of 1.
        val ivs = Intervals.build(routine, mapOf("a" to two, "n" to nested)::get)
        assertEquals(Intervals.build(two, { null }).size, ivs.size)
        assertEquals(setOf(Triple("A", 1, 1)), ivs.map { Triple(it.partName, it.partIndex, it.partCount) }.toSet())
    }

    @Test
    fun timesParseAndFormat() {
        // Text is either m:ss or plain seconds, trimmed; seconds over 59, negatives and three
        // fields give null.
        assertEquals(90, parseTime("1:30"))
        assertEquals(45, parseTime(" 45 "))
        assertNull(parseTime("1:75"))
        assertNull(parseTime("-5"))
        assertNull(parseTime("1:2:3"))
        // 3725 s is 1 h 2 min 5 s; negative input shows as 0:00.
        assertEquals("1:02:05", formatTime(3725))
        assertEquals("2:05", formatTime(125))
        assertEquals("0:00", formatTime(-3))
    }
}
