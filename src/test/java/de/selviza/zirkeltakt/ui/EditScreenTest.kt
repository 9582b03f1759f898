/*
 * Edits workouts through the edit screen and checks that each change reaches Repository at once,
 * with no save step. tabata() and app.repo.workout read the stored result back. open taps a
 * workout in the list, type opens a stepper's dialog by tapping its shown value and replaces the
 * dialog field's text, and step taps a stepper button by content description. unlabelled matches
 * clickable nodes without text, description or editable text, which is how icon-only buttons are
 * found.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import de.selviza.zirkeltakt.AppTest
import de.selviza.zirkeltakt.model.Workout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditScreenTest : AppTest() {
    private fun tabata(): Workout = app.repo.workout("seed-tabata")!!

    private fun open(id: String) = tap(hasText(app.repo.workout(id)!!.name))

    /** Opens the dialog of the stepper that shows [shown] and types [value]. */
    private fun type(shown: String, value: String) {
        tap(hasText(shown) and hasClickAction())
        // The dialog's field starts out holding the shown value, so that text together with a
        // set-text action picks it out.
        compose.onNode(hasSetTextAction() and hasText(shown)).performTextReplacement(value)
    }

    private val unlabelled = hasClickAction() and SemanticsMatcher("no label") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config &&
            SemanticsProperties.EditableText !in it.config
    }

    private fun step(label: String) = tap(hasContentDescription(label))

    @Test
    fun everyFieldOfAWorkoutIsSavedAtOnce() {
        open("seed-tabata")
        // The name field is found by the stored name; the repository holds the new name as soon as
        // the text is replaced.
        compose.onNode(hasSetTextAction() and hasText(tabata().name)).performTextReplacement("Tabata 2")
        assertEquals("Tabata 2", tabata().name)
        // Index 1 is the first exercise's name field, after the workout's name field at index 0.
        val exercise = compose.onAllNodes(hasSetTextAction())[1]
        exercise.performTextReplacement("Burpees")
        // performTextInput appends, so the stored name becomes "Burpees!".
        exercise.performTextInput("!")
        assertEquals("Burpees!", tabata().exercises[0].name)
        tap(hasText(t.addExercise))
        // The seeded tabata has 8 exercises before this tap.
        assertEquals(9, tabata().exercises.size)
        // Cool-down 0:00: a value out of range can't be applied, one inside can.
        type("0:00", "99:00")
        compose.onNodeWithText(t.apply).assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText("99:00")).performTextReplacement("1:00")
        compose.onNodeWithText(t.apply).performClick()
        assertEquals(60, tabata().cooldown)
        // Rounds go from 1 to 2 with one tap.
        step(t.stepperIncrease(t.fRounds))
        assertEquals(2, tabata().rounds)
        find(hasText(t.fRoundRest))
        // Once the round-rest row is in view, the skip-last-rest switch is the only toggleable
        // node.
        tap(isToggleable())
        assertEquals(true, tabata().skipLastRest)
        // "Set all": a typed value outside Limits.WORK is refused, a quick pick applies to all.
        tap(hasText(t.bulkAll))
        // The field inside the dialog; 0 s of work is refused, while the quick pick 0:45 sets
        // every exercise's work to 45.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("0")
        compose.onNodeWithText(t.apply).assertIsNotEnabled()
        compose.onNodeWithText("0:45").performClick()
        assertEquals(setOf(45), tabata().exercises.map { it.work }.toSet())
    }

    @Test
    fun aMovedExerciseTakesItsNameAlong() {
        open("seed-tabata")
        val names = tabata().exercises.map { it.name }
        // The first unlabelled button is the first exercise's menu.
        compose.onAllNodes(unlabelled).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText(t.menuDown).performClick()
        assertEquals(listOf(names[1], names[0]), tabata().exercises.take(2).map { it.name })
        val fields = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.EditableText].text }
        // The name fields after the workout's own show the swapped names too, not the old order.
        assertEquals(listOf(names[1], names[0]), fields.drop(1).take(2))
    }

    @Test
    fun timeSteppersStep5UpToAMinuteAnd15AboveAndDeleteAsksFirst() {
        open("seed-tabata")
        type("0:00", "1:00")
        compose.onNodeWithText(t.apply).performClick()
        // From 60 s one increase adds 15 s, giving 75 s.
        step(t.stepperIncrease(t.fCooldown))
        assertEquals(75, tabata().cooldown)
        step(t.stepperDecrease(t.fCooldown))
        // Down from 75 s steps 15 s to 60 s, then 5 s to 55 s.
        step(t.stepperDecrease(t.fCooldown))
        assertEquals(55, tabata().cooldown)
        compose.onNodeWithText(t.delete).performClick()
        compose.onNodeWithText(t.undoHint).assertExists()
        // Delete first opens a confirm with the undo hint; the second node with the delete label
        // is that dialog's confirm button.
        compose.onAllNodesWithText(t.delete)[1].performClick()
        assertNull(app.repo.workout("seed-tabata"))
        compose.onNodeWithText(t.listSubtitle).assertExists()
    }

    @Test
    fun aRoutineTakesWorkoutsLosesThemAndStarts() {
        open("seed-combo")
        tap(hasText(t.addWorkout))
        compose.onNodeWithText(tabata().name).performClick()
        // A picked workout is appended as the routine's last part.
        assertEquals("seed-tabata", app.repo.workout("seed-combo")!!.parts.last())
        // The part rows' icon buttons (up, down, remove) carry no label.
        compose.onAllNodes(unlabelled).onLast().performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(listOf("seed-warmup", "seed-r1", "seed-r2", "seed-r3"), app.repo.workout("seed-combo")!!.parts)
        compose.onNodeWithText(t.start).performClick()
        // Start only sends an intent; deliver runs it so the timer holds the routine.
        deliver()
        assertEquals("seed-combo", app.timer!!.workoutId)
    }
}
