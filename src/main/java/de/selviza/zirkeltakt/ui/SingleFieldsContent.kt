/*
 * Renders the workout's single-value settings as field rows separated by dividers. Each row passes
 * its new value to update as a function that copies the current workout with one property changed.
 * The round-rest row appears only when more than one round is set.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.runtime.Composable

import de.selviza.zirkeltakt.i18n.Txt
import de.selviza.zirkeltakt.model.Limits
import de.selviza.zirkeltakt.model.Phase
import de.selviza.zirkeltakt.model.Workout

/** Einzel-Werte (Pause/Runden/Rundenpause/Vorbereitung/Cooldown). */
internal class SingleFieldsContent(
    private val txt: Txt,
    private val workout: Workout,
    private val update: ((Workout) -> Workout) -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The rest row is built by RestField, which gets the whole workout and the update callback
        // rather than a single value.
        FieldRow(PhaseColors.Rest, phaseIcon(Phase.REST), txt.fRest, txt.fRestSub) { RestField(workout, txt, update) }
        LineDivider()
        FieldRow(LocalPalette.current.fg3, Icons.Rounded.Repeat, txt.fRounds, txt.fRoundsSub) {
            Stepper(workout.rounds, false, Limits.ROUNDS, txt.fRounds) { v -> update { it.copy(rounds = v) } }
        }
        // With a single round there is no break between rounds, so this row and its divider are
        // hidden; for example, 1 round hides it and 2 rounds show it.
        if (workout.rounds > 1) {
            LineDivider()
            FieldRow(PhaseColors.RoundRest, phaseIcon(Phase.ROUND_REST), txt.fRoundRest, txt.fRoundRestSub) {
                // Hiding the row leaves restBetweenRounds untouched, because update is only called
                // when the stepper changes.
                Stepper(workout.restBetweenRounds, true, Limits.ROUND_REST, txt.fRoundRest) { v -> update { it.copy(restBetweenRounds = v) } }
            }
        }
        LineDivider()
        FieldRow(PhaseColors.Prepare, phaseIcon(Phase.PREPARE), txt.fPrepare, txt.fPrepareSub) {
            Stepper(workout.prepare, true, Limits.PREPARE, txt.fPrepare) { v -> update { it.copy(prepare = v) } }
        }
        LineDivider()
        FieldRow(PhaseColors.Cooldown, phaseIcon(Phase.COOLDOWN), txt.fCooldown, txt.fCooldownSub) {
            Stepper(workout.cooldown, true, Limits.COOLDOWN, txt.fCooldown) { v -> update { it.copy(cooldown = v) } }
        }
    }
}
