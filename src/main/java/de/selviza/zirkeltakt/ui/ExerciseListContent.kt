/*
 * Renders the exercise list inside a column: a hint when it is empty, one row per exercise with
 * dividers between rows, then an add button. Every edit goes through `set`, which receives a
 * function that turns the current Workout into a new one, so nothing here changes `workout` in
 * place. Move and delete callbacks capture only the row index and work on the Workout handed to
 * that function.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.selviza.zirkeltakt.i18n.Txt
import de.selviza.zirkeltakt.model.Exercise
import de.selviza.zirkeltakt.model.Limits
import de.selviza.zirkeltakt.model.Workout

// Exercise list card content of `singleFields`.
internal class ExerciseListContent(
    val workout: Workout,
    val txt: Txt,
    val set: ((Workout) -> Workout) -> Unit,
) {
    @Composable
    fun ColumnScope.invoke() {
        // The loop below then runs zero times, but the divider and add button still render.
        if (workout.exercises.isEmpty()) {
            Text(txt.noExerciseYetCard, Modifier.padding(18.dp), color = LocalPalette.current.fg2)
        }
        workout.exercises.forEachIndexed { i, ex ->
            if (i > 0) LineDivider()
            val total = workout.exercises.size
            // Per-row callbacks, stable while neither set nor this row's index changes.
            val onNameChange = remember(set, i) { { n: String -> setEx(set, i) { it.copy(name = n) } } }
            val onWorkChange = remember(set, i) { { v: Int -> setEx(set, i) { it.copy(work = v) } } }
            // Removes row i and reinserts it one slot earlier; with [A, B, C] and i = 2, removeAt
            // leaves [A, B] and add(1, C) gives [A, C, B].
            val onMoveUp = remember(set, i) { { set { c -> val l = c.exercises.toMutableList(); l.add(i - 1, l.removeAt(i)); c.copy(exercises = l) } } }
            // With [A, B, C] and i = 0, removeAt leaves [B, C] and add(1, A) gives [B, A, C].
            val onMoveDown = remember(set, i) { { set { c -> val l = c.exercises.toMutableList(); l.add(i + 1, l.removeAt(i)); c.copy(exercises = l) } } }
            val onDelete = remember(set, i) { { set { c -> val l = c.exercises.toMutableList(); l.removeAt(i); c.copy(exercises = l) } } }
            ExerciseRow(
                i, ex, total,
                onNameChange, onWorkChange,
                onMoveUp, onMoveDown, onDelete,
            )
        }
        LineDivider()
        Box(Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
            // Keyed on workout as well, because the lambda reads the captured list to pick
            // prevWork and would otherwise copy an old value.
            val addExercise = remember(workout, set) { {
                // A new exercise copies the last exercise's work value, for example 45 after a
                // 45-second exercise, or 30 when the list is empty.
                val prevWork = workout.exercises.lastOrNull()?.work ?: 30
                set { c -> c.copy(exercises = c.exercises + Exercise(name = "", work = prevWork)) }
            } }
            // Adding is disabled once the list holds Limits.MAX_EXERCISES exercises.
            FilledTonalButton(
                onClick = addExercise,
                enabled = workout.exercises.size < Limits.MAX_EXERCISES,
            ) { ExerciseButtonLabel(txt) }
        }
    }
}
