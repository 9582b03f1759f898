/*
 * Robolectric UI tests drive the timer screen through the shared AppTest harness, touching it the
 * way a user would and then checking both the shown text and app state (app.timer, repository
 * history). State-changing clicks are followed by deliver() before the next assertion. The
 * screen-on check walks the window's whole view tree, so a keepScreenOn flag set on any view
 * counts.
 */
package de.selviza.zirkeltakt.ui

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import de.selviza.zirkeltakt.AppTest
import de.selviza.zirkeltakt.model.Exercise
import de.selviza.zirkeltakt.model.Phase
import de.selviza.zirkeltakt.model.Workout
import de.selviza.zirkeltakt.timer.TimerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class TimerScreenTest : AppTest() {
    /**
     * Depth-first search that is true as soon as the view or any descendant has keepScreenOn set;
     * a leaf view without the flag returns false.
     */
    private fun keepsScreenOn(v: View): Boolean =
        v.keepScreenOn || (v is ViewGroup && (0 until v.childCount).any { keepsScreenOn(v.getChildAt(it)) })

    /**
     * Starts at the decor view so a flag set anywhere in the activity's window is found.
     */
    private fun screenOn() = keepsScreenOn(compose.activity.window.decorView)

    @Test
    fun aRunningWorkoutShowsPausesLocksMinimizesAndStopsAfterAConfirm() {
        // Index 2 picks the third start button in the list.
        compose.onAllNodesWithContentDescription(t.start)[2].performClick()
        deliver()
        compose.onNodeWithText(t.phase(Phase.PREPARE).uppercase()).assertExists()
        compose.onNodeWithText("0:05").assertExists()
        compose.onNodeWithText(t.getReady).assertExists()
        assertTrue(screenOn())
        compose.onNodeWithText(t.pause).performClick()
        deliver()
        assertTrue(app.timer!!.paused)
        compose.onNodeWithTag("lock").performClick()
        compose.onNodeWithText(t.lockHint).assertExists()
        // While locked, resume is disabled; only the long-click on the lock below unlocks it.
        compose.onNodeWithText(t.resume).assertIsNotEnabled()
        compose.onNodeWithTag("lock").performTouchInput { longClick() }
        compose.onNodeWithText(t.resume).performClick()
        deliver()
        assertFalse(app.timer!!.paused)
        // Minimized, the session goes on; starting again brings the screen back.
        compose.onNodeWithContentDescription(t.close).performClick()
        compose.onNodeWithText(t.listSubtitle).assertExists()
        // Minimizing leaves the timer running but clears the keep-screen-on flag.
        assertFalse(screenOn())
        compose.onAllNodesWithContentDescription(t.start)[2].performClick()
        deliver()
        compose.onNodeWithText(t.stop).performClick()
        compose.onNodeWithText(t.stopBody).assertExists()
        // The Stop text appears both on the screen and in the dialog, so the matcher targets only
        // the dialog's confirm button.
        compose.onNode(hasText(t.stop) and hasAnyAncestor(isDialog())).performClick()
        deliver()
        assertNull(app.timer)
        // Stopping early leaves exactly one history entry, marked not completed.
        assertEquals(listOf(false), app.repo.data.value.history.map { it.completed })
        compose.onNodeWithText(t.listSubtitle).assertExists()
    }

    @Test
    fun theFinishedScreenStartsAgainOrLandsOnHistory() {
        // No lead-in, so the one-second exercise starts at once, and the screen-on setting is off,
        // which the check below relies on.
        app.repo.updateSettings { it.copy(leadIn = 0, keepScreenOn = false) }
        app.repo.upsert(Workout(id = "short", name = "Short", exercises = listOf(Exercise("Jump", 1)), rest = 0))
        TimerService.send(app.app, "start", "short")
        deliver()
        assertFalse(screenOn())
        // 1100 ms passes the single one-second exercise with zero rest, so the workout ends.
        app.pass(1_100)
        compose.onNodeWithText(t.finishedExcl).assertExists()
        compose.onNodeWithText("0:01").assertExists()
        compose.onNodeWithText(t.again).performClick()
        deliver()
        compose.onNodeWithText("Jump").assertExists()
        app.pass(1_100)
        compose.onNodeWithText(t.finish).performClick()
        deliver()
        assertNull(app.timer)
        // After two one-second runs, the history summary is expected with 2 and 0:02.
        compose.onNodeWithText(t.historySummary(2, "0:02")).assertExists()
    }
}
