/*
 * Shows one switch row bound to the workout's skipLastRest flag. Toggling it hands update a
 * function that copies the workout with only that flag replaced, so the caller applies the change.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import de.selviza.zirkeltakt.i18n.Txt
import de.selviza.zirkeltakt.model.Workout

/** Toggle: letzte Pause überspringen. */
internal class SkipLastField(
    private val txt: Txt,
    private val workout: Workout,
    private val update: ((Workout) -> Workout) -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SwitchRow(txt.skipLast, txt.skipLastSub, workout.skipLastRest) { v -> update { it.copy(skipLastRest = v) } }
    }
}
