/*
 * Drives TimerService with intent actions from TimerService.send, delivered by TestApp, and reads
 * its shared state through app.timer. Time moves only when app.pass runs the main looper, so the
 * test chooses exactly when remainingMs and index change. It covers walking, pausing, skipping and
 * stopping a workout, a completed run and dismiss, and the lead-in from settings. It also covers
 * tone, vibration and speech cues, and the ongoing notification's actions.
 */
package de.selviza.zirkeltakt.timer

import android.app.NotificationManager
import android.media.ToneGenerator
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import de.selviza.zirkeltakt.TestApp
import de.selviza.zirkeltakt.model.Exercise
import de.selviza.zirkeltakt.model.HistoryEntry
import de.selviza.zirkeltakt.model.Phase
import de.selviza.zirkeltakt.model.Workout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
class TimerServiceTest {
    @get:Rule val app = TestApp()

    /**
     * send only queues a started-service intent; without deliver the service would never receive
     * it.
     */
    private fun send(action: String, id: String? = null) {
        TimerService.send(app.app, action, id)
        app.deliver()
    }

    /**
     * startedAt is wall-clock time, so it is zeroed for comparison.
     */
    private fun history() = app.repo.data.value.history.map { it.copy(startedAt = 0) }

    @Test
    fun aStartedWorkoutWalksItsIntervalsPausesSkipsAndStops() {
        send("start", "seed-tabata")
        val first = app.timer!!
        // seed-tabata opens on a 10 s prepare at full length.
        assertEquals(Phase.PREPARE to 10_000L, first.intervals[0].phase to first.remainingMs)
        app.pass(10_000)
        assertEquals(1, app.timer!!.index)
        assertEquals(Phase.WORK, app.timer!!.intervals[1].phase)
        send("pause")
        app.pass(5_000)
        // Work had just begun at 20 s when paused, so five paused seconds leave it untouched.
        assertEquals(20_000L, app.timer!!.remainingMs)
        send("resume")
        app.pass(1_000)
        send("skip")
        // Skip moves to the next interval at full length, after only 1 s of work.
        assertEquals(Phase.REST to 10_000L, app.timer!!.run { intervals[index].phase to remainingMs })
        send("stop")
        assertNull(app.timer)
        // Stop clears the state and stores an aborted entry of 11 s: 10 s prepare plus 1 s of
        // work; paused time does not count.
        assertEquals(listOf(HistoryEntry(first.workoutName, 0, 11, false)), history())
    }

    @Test
    fun theEndSavesACompletedEntryAndDismissClears() {
        app.repo.updateSettings { it.copy(leadIn = 0) }
        // With lead-in 0 and skipLastRest, the only interval is Jump for 2 s, so 2100 ms ends the
        // run.
        app.repo.upsert(Workout(id = "short", name = "Short", exercises = listOf(Exercise("Jump", 2)), rest = 1, skipLastRest = true))
        send("start", "short")
        app.pass(2_100)
        assertTrue(app.timer!!.finished)
        assertEquals(listOf(HistoryEntry("Short", 0, 2, true)), history())
        send("dismiss")
        assertNull(app.timer)
    }

    @Test
    fun theLeadInFromSettingsComesFirst() {
        app.repo.updateSettings { it.copy(leadIn = 7) }
        send("start", "seed-r1")
        // seed-r1 has no prepare of its own here, so the settings' 7 s lead-in becomes its first
        // interval.
        assertEquals(Phase.PREPARE to 7_000L, app.timer!!.run { intervals[0].phase to remainingMs })
    }

    @Test
    fun cuesFollowTheSettings() {
        app.repo.updateSettings { it.copy(vibrate = false, voice = true) }
        app.repo.upsert(Workout(id = "cue", name = "Cue", exercises = listOf(Exercise("Squats", 10)), prepare = 5))
        send("start", "cue")
        // Reset after the start, so only the tones played during the 5 s prepare are counted.
        ShadowToneGenerator.reset()
        app.pass(5_000)
        // 3-2-1 beeps, then the tone of the change.
        assertEquals(
            listOf(ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP2),
            ShadowToneGenerator.getPlayedTones().map { it.type() },
        )
        // vibrate is false, so the phase change does not vibrate.
        assertFalse(shadowOf(app.app.getSystemService(Vibrator::class.java)).isVibrating)
        app.pass(500)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The shadow engine never finishes init by itself, so the test reports success by hand;
        // the exercise name is then what was spoken last.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Squats", tts.lastSpokenText)
    }

    @Test
    fun theNotificationShowsTheTimerAndItsActionsReachTheService() {
        send("start", "seed-tabata")
        val manager = shadowOf(app.app.getSystemService(NotificationManager::class.java))
        val n = manager.allNotifications.single()
        // The notification is ongoing; its first action pauses the timer, and its second skips
        // from prepare to index 1.
        assertTrue(n.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        n.actions[0].actionIntent.send()
        app.deliver()
        assertTrue(app.timer!!.paused)
        manager.allNotifications.single().actions[1].actionIntent.send()
        app.deliver()
        assertEquals(1, app.timer!!.index)
    }
}
