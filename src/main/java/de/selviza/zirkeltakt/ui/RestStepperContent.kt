/*
 * Shows the workout's rest value in a Stepper bounded by Limits.REST and writes each change back
 * through `set` as a copy.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import de.selviza.zirkeltakt.i18n.Txt
import de.selviza.zirkeltakt.model.Limits
import de.selviza.zirkeltakt.model.Workout

// Rest stepper content of `singleFields`.
internal class RestStepperContent(
    val workout: Workout,
    val txt: Txt,
    val set: ((Workout) -> Workout) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The callback reads no captured workout, so keying it on set alone keeps it current.
        Stepper(workout.rest, true, Limits.REST, txt.fRest,
            remember(set) { { v: Int -> set { c -> c.copy(rest = v) } } })
    }
}
