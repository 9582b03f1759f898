/*
 * Keeps all workouts, history and settings in one in-memory state flow and mirrors it to a JSON
 * file in app storage. The file is read once, when the shared instance is built. Seed data is used
 * instead when the file is missing, too old or unreadable. Every public mutator passes a transform
 * to change, which swaps the state atomically and then queues a background write of the full
 * state. A mutex keeps writes from overlapping on the file.
 */
package de.selviza.zirkeltakt.data

import android.content.Context
import de.selviza.zirkeltakt.i18n.Lang
import de.selviza.zirkeltakt.model.AppData
import de.selviza.zirkeltakt.model.Exercise
import de.selviza.zirkeltakt.model.HistoryEntry
import de.selviza.zirkeltakt.model.Kind
import de.selviza.zirkeltakt.model.Settings
import de.selviza.zirkeltakt.model.Workout
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Single source of truth, persisted as one JSON file in app-private storage.
 */
class Repository private constructor(context: Context) {

    private val file = File(context.filesDir, "takt.json")
    /**
     * Unknown keys in the file are skipped on read, and default values are written out so the file
     * holds every field.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    /**
     * With a SupervisorJob, one write that throws does not cancel the scope, so later writes still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val writeLock = Mutex()

    /**
     * This is declared after file and json because load runs here, in the constructor on the
     * caller's thread, and reads both.
     */
    private val _data = MutableStateFlow(load())
    val data: StateFlow<AppData> = _data

    private fun load(): AppData = try {
        // Seed data returned by load reaches the disk only when the first change runs.
        if (!file.exists()) seed()
        else {
            val d: AppData = json.decodeFromString(file.readText())
            // A file older than version 2 is dropped in favour of fresh seed data.
            if (d.version < 2) seed() else d
        }
    } catch (e: Exception) {
        // Corrupt file: preserve it instead of silently wiping the user's data.
        file.renameTo(File(file.parentFile, "takt.broken-${System.currentTimeMillis()}.json"))
        seed()
    }

    private fun persist() {
        scope.launch {
            writeLock.withLock {
                // Writing to a temp file and renaming it means a failed write leaves the previous
                // takt.json intact. The state is read here, under the lock, so whichever write runs
                // last leaves the newest state in the file.
                val tmp = File(file.parentFile, "takt.json.tmp")
                tmp.writeText(json.encodeToString(_data.value))
                tmp.renameTo(file)
            }
        }
    }

    private fun change(f: (AppData) -> AppData) {
        _data.update(f)
        // Each change starts a write of the whole state as it is when the write runs, never a diff.
        persist()
    }

    /**
     * Reads the current snapshot and returns null when no workout has that id.
     */
    fun workout(id: String): Workout? = _data.value.workouts.find { it.id == id }

    fun upsert(w: Workout) = change { d ->
        val next = d.workouts.toMutableList()
        val i = next.indexOfFirst { it.id == w.id }
        // An existing id keeps its position, and a new workout is appended at the end.
        if (i >= 0) next[i] = w else next.add(w)
        d.copy(workouts = next)
    }

    /**
     * Removing a workout also strips its id from the parts of every combo workout, so no combo
     * keeps a reference to it.
     */
    fun delete(id: String) = change { d ->
        val workouts = d.workouts.filterNot { it.id == id }.map { other ->
            if (other.kind == Kind.COMBO) other.copy(parts = other.parts.filter { it != id })
            else other
        }
        d.copy(workouts = workouts)
    }

    fun move(id: String, delta: Int) = change { d ->
        val next = d.workouts.toMutableList()
        val i = next.indexOfFirst { it.id == id }
        val j = i + delta
        // An unknown id or a target outside the list leaves the state unchanged, though change
        // still starts a write. For example, with [a, b, c], move(a, 2) first gives [b, c] and
        // then [b, c, a].
        if (i < 0 || j < 0 || j >= next.size) d
        else {
            next.add(j, next.removeAt(i))
            d.copy(workouts = next)
        }
    }

    /**
     * Only the newest 500 entries are kept, so appending a 501st drops the oldest.
     */
    fun addHistory(e: HistoryEntry) = change { d ->
        d.copy(history = (d.history + e).takeLast(500))
    }

    fun clearHistory() = change { it.copy(history = emptyList()) }

    fun updateSettings(f: (Settings) -> Settings) = change { it.copy(settings = f(it.settings)) }

    companion object {
        @Volatile
        private var instance: Repository? = null

        /**
         * The volatile field lets the fast path skip the lock, and the second check inside it
         * stops two threads from both building an instance; only the application context is kept.
         */
        fun get(context: Context): Repository =
            instance ?: synchronized(this) {
                instance ?: Repository(context.applicationContext).also { instance = it }
            }

        /**
         * Returns the first 8 hex characters of a random UUID.
         */
        fun newId(): String = UUID.randomUUID().toString().take(8)

        // Built-in exercise texts follow the given language.
        fun seed(lang: Lang = Lang.fromSetting("system")): AppData {
            // Any language other than EN gets the German texts.
            val en = lang == Lang.EN
            val comboName = if (en) "Home workout · 30 min" else "Zuhause-Training · 30 Min"
            val warmupName = if (en) "Warm-up" else "Aufwärmen"
            val warmup = if (en) listOf("Running in place", "Jumping jacks", "Shadow boxing")
                         else listOf("Laufen auf der Stelle", "Hampelmann", "Boxen auf der Stelle")
            val main = if (en) listOf("Squats", "Push-ups", "Jump rope", "Lunges", "Mountain climbers", "Plank")
                       else listOf("Kniebeuge", "Liegestütz", "Seilspringen", "Ausfallschritte", "Bergsteiger", "Unterarmstütz")
            // The combo names the warm-up and the three rounds by their fixed ids, so those ids
            // must match the workouts below. The rounds share six exercises at 30, 45 and 60 s.
            val workouts = listOf(
                Workout(
                    id = "seed-combo", kind = Kind.COMBO, name = comboName,
                    parts = listOf("seed-warmup", "seed-r1", "seed-r2", "seed-r3"),
                ),
                Workout(
                    id = "seed-warmup", name = warmupName,
                    exercises = warmup.map { Exercise(it, 30) }, rest = 30, rounds = 3, announce = true,
                ),
                Workout(id = "seed-r1", name = seedRound(en, 1, 30), exercises = seedMainRound(main, 30), rest = 15, announce = true),
                Workout(id = "seed-r2", name = seedRound(en, 2, 45), exercises = seedMainRound(main, 45), rest = 15, announce = true),
                Workout(id = "seed-r3", name = seedRound(en, 3, 60), exercises = seedMainRound(main, 60), rest = 15, announce = true),
                Workout(
                    id = "seed-tabata", name = if (en) "Classic Tabata" else "Tabata klassisch", prepare = 10, rest = 10,
                    exercises = (0 until 8).map { Exercise((if (en) "Exercise " else "Übung ") + (it + 1), 20) },
                    announce = true,
                ),
            )
            return AppData(workouts = workouts)
        }

        /**
         * For example, seedRound(true, 2, 45) gives "Round 2 · 45 s".
         */
        private fun seedRound(en: Boolean, n: Int, work: Int) = (if (en) "Round " else "Runde ") + n + " · " + work + " s"

        private fun seedMainRound(main: List<String>, work: Int) =
            main.map { Exercise(it, work) }
    }
}
