/*
 * Runs Repository against its file takt.json in the app's files dir, with a fresh instance per
 * test from TestApp. It checks that written data survives a restart, that a corrupt or version 1
 * file gives way to the seed, and that move, delete and history trimming keep their rules.
 * restart() drops the instance, so the next app.repo reads the file again.
 */
package de.selviza.zirkeltakt.data

import de.selviza.zirkeltakt.TestApp
import de.selviza.zirkeltakt.model.HistoryEntry
import de.selviza.zirkeltakt.model.Kind
import de.selviza.zirkeltakt.model.Workout
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @get:Rule val app = TestApp()

    /**
     * The workout ids in their current list order.
     */
    private fun ids() = app.repo.data.value.workouts.map { it.id }

    @Test
    fun whatOneRepositoryWritesTheNextReadsBackAfterARestart() {
        // Bursts of changes, as typing a name makes: after each, the file must come to hold the last
        // one (before the mend, a write of an older state could run last and stay in the file).
        repeat(10) { burst ->
            repeat(40) { app.repo.upsert(Workout(id = "mine", name = "Mine $burst.$it")) }
            // The JSON quotes around the name make the match exact, so an earlier value such as
            // "Mine 9.3" cannot satisfy the wait.
            app.awaitSaved("\"Mine $burst.39\"")
        }
        app.repo.addHistory(HistoryEntry("Mine", 1L, 60, true))
        // History is saved by the same background write, so the test waits for its field name
        // before restarting.
        app.awaitSaved("\"startedAt\"")
        app.restart()
        // Only the file can supply this after restart(): the last burst's last name is 9.39.
        assertEquals("Mine 9.39", app.repo.workout("mine")?.name)
        assertEquals(listOf(HistoryEntry("Mine", 1L, 60, true)), app.repo.data.value.history)
    }

    @Test
    fun aCorruptFileIsKeptAsideAndTheSeedIsUsed() {
        File(app.app.filesDir, "takt.json").writeText("{ not json")
        assertEquals(Repository.seed(), app.repo.data.value)
        // The unreadable text is moved to a single takt.broken-*.json file instead of being
        // overwritten by the seed.
        val kept = app.app.filesDir.listFiles()!!.filter { it.name.startsWith("takt.broken-") && it.name.endsWith(".json") }
        assertEquals("{ not json", kept.single().readText())
    }

    @Test
    fun dataOlderThanVersion2IsReplacedByTheSeed() {
        File(app.app.filesDir, "takt.json").writeText("""{"version":1,"workouts":[{"id":"old","name":"Old"}]}""")
        // A file whose version is below 2 is not read into workouts at all, so "old" never
        // appears.
        assertEquals(Repository.seed(), app.repo.data.value)
    }

    @Test
    fun moveLeavesTheOrderAtTheEndsAndSwapsInside() {
        val first = ids()
        // Moving the first up or the last down changes nothing; moving the first down swaps it
        // with the second.
        app.repo.move(first.first(), -1)
        app.repo.move(first.last(), +1)
        assertEquals(first, ids())
        app.repo.move(first[0], +1)
        assertEquals(listOf(first[1], first[0]) + first.drop(2), ids())
    }

    @Test
    fun deleteDropsTheIdFromRoutines() {
        app.repo.delete("seed-r2")
        assertTrue("seed-r2" !in ids())
        // Only seed-r2 leaves the routine's parts; the others keep their order and the routine
        // stays COMBO.
        assertEquals(listOf("seed-warmup", "seed-r1", "seed-r3"), app.repo.workout("seed-combo")!!.parts)
        assertEquals(Kind.COMBO, app.repo.workout("seed-combo")!!.kind)
    }

    @Test
    fun historyKeepsTheNewest500() {
        // Names run w0 to w501 with the newest appended last, so trimming to 500 drops w0 and w1
        // from the front.
        repeat(502) { app.repo.addHistory(HistoryEntry("w$it", it.toLong(), 1, true)) }
        val history = app.repo.data.value.history
        assertEquals(500, history.size)
        assertEquals("w2", history.first().name)
        assertEquals("w501", history.last().name)
    }
}
