/*
 * Robolectric UI tests cover the workout list, with notification permission not granted up front
 * (grant = false). They check card totals, starting a workout when notifications are denied, the
 * card menu's duplicate, move and delete actions, and creating a workout from the new-item sheet.
 * ids() snapshots the repository's workout order, so menu actions can be checked against it. The
 * permission flow reads Robolectric's last permission request and feeds a denied result back to
 * the activity.
 */
package de.selviza.zirkeltakt.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextRange
import de.selviza.zirkeltakt.AppTest
import de.selviza.zirkeltakt.model.Intervals
import de.selviza.zirkeltakt.model.Kind
import de.selviza.zirkeltakt.model.Phase
import de.selviza.zirkeltakt.model.formatTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class WorkoutListTest : AppTest(grant = false) {
    /**
     * Workout ids in repository order, which is the card order the menu tests compare.
     */
    private fun ids() = app.repo.data.value.workouts.map { it.id }

    @Test
    fun cardsShowTheirTotalsAndPlayStartsTheTimerWhenNotificationsAreDenied() {
        val repo = app.repo
        // Every workout's total, built from its intervals with 5 as the third argument and then
        // formatted, must be shown somewhere. The unmerged tree is searched because the text sits
        // inside merged card semantics.
        repo.data.value.workouts.forEach { w ->
            compose.onNodeWithText(formatTime(Intervals.total(Intervals.build(w, repo::workout, 5))), useUnmergedTree = true).assertExists()
        }
        compose.onNodeWithText(t.sectionsN(4), useUnmergedTree = true).assertExists()
        // The sixth start button belongs to seed-tabata, as the assertion below confirms.
        compose.onAllNodesWithContentDescription(t.start)[5].performClick()
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // The result is handed back on the UI thread; even with the request denied, the timer
        // still starts.
        compose.runOnUiThread {
            compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        deliver()
        assertEquals("seed-tabata", app.timer!!.workoutId)
        compose.onNodeWithText(t.phase(Phase.PREPARE).uppercase()).assertExists()
    }

    @Test
    fun theCardMenuDuplicatesMovesAndDeletesAfterAConfirm() {
        val first = ids()
        // The sixth card's menu duplicates seed-tabata. The copy is appended last, with the copy
        // suffix on its name and a different id.
        compose.onAllNodesWithTag("menu")[5].performClick()
        compose.onNodeWithText(t.menuDuplicate).performClick()
        val copy = app.repo.data.value.workouts.last()
        assertEquals(app.repo.workout("seed-tabata")!!.name + t.copySuffix, copy.name)
        assertNotEquals("seed-tabata", copy.id)
        // Moving the first card down swaps the first two ids.
        compose.onAllNodesWithTag("menu")[0].performClick()
        compose.onNodeWithText(t.menuDown).performClick()
        assertEquals(listOf(first[1], first[0]), ids().take(2))
        // Index 6 is the appended copy. The first Delete opens the confirm dialog and the second
        // confirms, bringing the count from 7 back to 6.
        compose.onAllNodesWithTag("menu")[6].performClick()
        compose.onNodeWithText(t.delete).performClick()
        compose.onNodeWithText(t.deleteTitle(copy.name)).assertExists()
        compose.onNodeWithText(t.delete).performClick()
        assertEquals(6, ids().size)
        compose.onNodeWithText(copy.name).assertDoesNotExist()
    }

    @Test
    fun newOpensASheetAndTheNewWorkoutOpensInTheEditor() {
        compose.onNodeWithText(t.fabNew, useUnmergedTree = true).performClick()
        compose.onNodeWithText(t.sheetTitle).assertExists()
        // Picking a workout in the sheet appends a SINGLE workout with the default name and a
        // prepare of 5, then opens it in the editor.
        compose.onNodeWithText(t.sheetWorkoutTitle).performClick()
        val w = app.repo.data.value.workouts.last()
        assertEquals(Triple(Kind.SINGLE, t.newWorkoutName, 5), Triple(w.kind, w.name, w.prepare))
        compose.onNodeWithText(t.noExerciseYetCard).assertExists()
        // Opened as new: the whole default name is selected and focused, so typing replaces it.
        val name = compose.onNode(hasSetTextAction() and hasText(t.newWorkoutName)).assertIsFocused()
        assertEquals(TextRange(0, t.newWorkoutName.length), name.fetchSemanticsNode().config[SemanticsProperties.TextSelectionRange])
    }
}
