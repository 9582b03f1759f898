package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.selviza.zirkeltakt.i18n.LocalTxt
import de.selviza.zirkeltakt.model.Phase
import de.selviza.zirkeltakt.model.formatTime
import de.selviza.zirkeltakt.timer.TimerService
import de.selviza.zirkeltakt.timer.TimerState
import de.selviza.zirkeltakt.timer.secondsLeft

/**
 * The running session on a full screen in the phase's colour, or the finished screen at the end.
 * Controls reach [TimerService]; [onMinimize] hides the screen while the timer goes on.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TimerScreen(
    state: TimerState,
    keepScreenOn: Boolean,
    onMinimize: () -> Unit,
    onRestart: () -> Unit,
    onEnd: () -> Unit,
) {
    val ctx = LocalContext.current
    val t = LocalTxt.current
    val view = LocalView.current
    DisposableEffect(view, keepScreenOn) {
        view.keepScreenOn = keepScreenOn
        onDispose { view.keepScreenOn = false }
    }
    if (state.finished) {
        FinishedScreen(state, onRestart, onEnd)
        return
    }
    var locked by remember { mutableStateOf(false) }
    var confirmStop by remember { mutableStateOf(false) }
    val iv = state.intervals[state.index]
    val next = state.intervals.getOrNull(state.index + 1)
    val line = when (iv.phase) {
        Phase.PREPARE -> t.getReady
        Phase.WORK -> t.goStart
        Phase.REST -> t.breathe
        Phase.ROUND_REST -> t.roundDone(iv.round, iv.rounds)
        Phase.COOLDOWN -> t.coolOut
    }
    val onColor = Color.White
    val soft = Color.White.copy(alpha = 0.75f)

    Column(
        Modifier.fillMaxSize().background(PhaseColors.of(iv.phase)).systemBarsPadding().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMinimize, enabled = !locked) { Icon(Icons.Rounded.Close, t.close, tint = onColor) }
            Spacer(Modifier.weight(1f))
            // A tap locks; only pressing and holding the lock opens it again.
            Icon(
                if (locked) Icons.Rounded.Lock else Icons.Rounded.LockOpen, null, tint = onColor,
                modifier = Modifier.size(48.dp).clip(CircleShape).testTag("lock")
                    .combinedClickable(onClick = { locked = true }, onLongClick = { locked = false }).padding(12.dp),
            )
            TextButton(onClick = { confirmStop = true }, enabled = !locked) { Text(t.stop, color = onColor, fontWeight = FontWeight.SemiBold) }
        }
        Spacer(Modifier.weight(1f))
        Text(t.phase(iv.phase).uppercase(), color = onColor, fontSize = 20.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
        Text(line, color = soft, fontSize = 16.sp)
        Text(
            formatTime(secondsLeft(state.remainingMs)),
            color = onColor, fontSize = 96.sp, fontFamily = NumFont, fontWeight = FontWeight.Light,
        )
        if (iv.phase == Phase.WORK) {
            Text(iv.exercise.ifBlank { t.exerciseWord }, color = onColor, fontSize = 28.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            Text(t.exerciseOf(iv.exIndex, iv.exCount) + " · " + t.roundOf(iv.round, iv.rounds), color = soft, fontSize = 15.sp)
        }
        if (iv.partCount > 0) {
            Text(t.partOf(iv.partIndex, iv.partCount) + " · " + iv.partName, color = soft, fontSize = 15.sp)
        }
        Spacer(Modifier.height(20.dp))
        Timeline(state.intervals)
        Spacer(Modifier.height(14.dp))
        Text(t.upNext.uppercase(), color = soft, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Text(
            when {
                next == null -> t.finishedWord
                next.phase == Phase.WORK -> next.exercise.ifBlank { t.exerciseWord }
                else -> t.phase(next.phase)
            },
            color = onColor, fontSize = 18.sp, fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.weight(1f))
        if (locked) Text(t.lockHint, color = onColor, fontSize = 14.sp, modifier = Modifier.padding(bottom = 12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            val buttons = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = PhaseColors.of(iv.phase))
            Button(
                onClick = { TimerService.send(ctx, if (state.paused) "resume" else "pause") },
                enabled = !locked, colors = buttons, shape = RoundedCornerShape(28.dp), modifier = Modifier.height(56.dp),
            ) {
                Icon(if (state.paused) Icons.Rounded.PlayArrow else Icons.Rounded.Pause, null)
                Text(if (state.paused) t.resume else t.pause, fontSize = 17.sp, modifier = Modifier.padding(start = 6.dp))
            }
            Button(
                onClick = { TimerService.send(ctx, "skip") },
                enabled = !locked, colors = buttons, shape = RoundedCornerShape(28.dp), modifier = Modifier.height(56.dp),
            ) {
                Icon(Icons.Rounded.SkipNext, null)
                Text(t.skip, fontSize = 17.sp, modifier = Modifier.padding(start = 6.dp))
            }
        }
    }

    if (confirmStop) {
        AlertDialog(
            onDismissRequest = { confirmStop = false },
            title = { Text(t.stopTitle) },
            text = { Text(t.stopBody) },
            confirmButton = { TextButton(onClick = { confirmStop = false; TimerService.send(ctx, "stop") }) { Text(t.stop) } },
            dismissButton = { TextButton(onClick = { confirmStop = false }) { Text(t.keepGoing) } },
        )
    }
}

@Composable
private fun FinishedScreen(state: TimerState, onRestart: () -> Unit, onEnd: () -> Unit) {
    val p = LocalPalette.current
    val t = LocalTxt.current
    Column(
        Modifier.fillMaxSize().background(p.bg).systemBarsPadding().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        Text(t.finishedExcl, color = p.fg, fontSize = 34.sp, fontWeight = FontWeight.Bold)
        Text(state.workoutName, color = p.fg2, fontSize = 17.sp, textAlign = TextAlign.Center)
        SurfaceCard {
            FieldRow(PhaseColors.Prepare, phaseIcon(Phase.PREPARE), t.statDuration, null) {
                Text(formatTime((state.elapsedMs / 1000).toInt()), color = p.fg, fontSize = 20.sp, fontFamily = NumFont)
            }
            LineDivider()
            FieldRow(PhaseColors.Work, phaseIcon(Phase.WORK), t.statExercises, null) {
                Text("${state.intervals.count { it.phase == Phase.WORK }}", color = p.fg, fontSize = 20.sp, fontFamily = NumFont)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = onRestart, modifier = Modifier.height(52.dp)) { Text(t.again, fontSize = 16.sp) }
            Button(onClick = onEnd, modifier = Modifier.height(52.dp)) { Text(t.finish, fontSize = 16.sp) }
        }
    }
}
