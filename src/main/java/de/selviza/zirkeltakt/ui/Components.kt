/*
 * Shared Compose building blocks for the app's screens: a phase icon lookup, a proportional
 * timeline bar, cards, headers, chips, settings rows, titles and a numeric stepper. Colours come
 * from LocalPalette and user-facing strings from LocalTxt, so each piece follows whatever palette
 * and language are provided higher up the tree. Stepper is the only stateful part: its minus and
 * plus buttons are RepeatIconButtons whose press-and-hold loop calls the private step function,
 * which clamps each result into the allowed range before it reaches onChange. Tapping the
 * stepper's value opens a dialog that accepts a typed value only when it parses and lies inside
 * that range.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AcUnit
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Air
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.DirectionsRun
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material.icons.rounded.Weekend
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.selviza.zirkeltakt.i18n.LocalTxt
import de.selviza.zirkeltakt.model.Interval
import de.selviza.zirkeltakt.model.Phase
import de.selviza.zirkeltakt.model.formatTime
import de.selviza.zirkeltakt.model.parseTime

import kotlin.math.roundToInt

import kotlinx.coroutines.delay

/** Material symbol for a phase — Prepare=runner, Work=bolt, Rest=wind, Break=couch, Cooldown=snowflake. */
fun phaseIcon(p: Phase): ImageVector = when (p) {
    Phase.PREPARE -> Icons.Rounded.DirectionsRun
    Phase.WORK -> Icons.Rounded.Bolt
    Phase.REST -> Icons.Rounded.Air
    Phase.ROUND_REST -> Icons.Rounded.Weekend
    Phase.COOLDOWN -> Icons.Rounded.AcUnit
}

/**
 * Draws one coloured segment per interval, with widths proportional to each interval's seconds.
 * For example, 20 s and 10 s split the space left after the 2 dp gaps 2:1. Clipping the whole row
 * to a radius of half the height rounds only the bar's outer ends.
 */
@Composable
fun Timeline(intervals: List<Interval>, modifier: Modifier = Modifier, height: Dp = 10.dp) {
    Row(
        modifier = modifier.fillMaxWidth().height(height).clip(RoundedCornerShape(height / 2)),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // With no intervals, a single surface2 fill keeps the bar visible at full size instead of
        // leaving an empty row.
        if (intervals.isEmpty()) {
            Box(Modifier.fillMaxSize().background(LocalPalette.current.surface2))
        }
        // A weight of zero or less is not allowed, so intervals of 0 s or negative length are
        // raised to 0.5 and still show as a thin sliver.
        intervals.forEach { iv ->
            Box(
                Modifier
                    .weight(iv.seconds.toFloat().coerceAtLeast(0.5f))
                    .fillMaxHeight()
                    .background(PhaseColors.of(iv.phase)),
            )
        }
    }
}

/**
 * Rounded square whose corner radius is a third of its size. The default 36 dp gives 12 dp corners
 * and an icon of about 20 dp.
 */
@Composable
fun PhaseDot(color: Color, icon: ImageVector, size: Dp = 36.dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(size / 3))
            .background(color),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is decorative (no content description); the text placed beside the dot carries
        // the meaning.
        Icon(icon, contentDescription = null, modifier = Modifier.size(size * 0.56f), tint = Color.White)
    }
}

/** Soft surface card: rounded 24, subtle material shadow. */
@Composable
fun SurfaceCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The shadow is applied before the clip and with clip = false, so it draws outside the rounded
    // shape. The background comes after the clip, so its corners stay rounded.
    val p = LocalPalette.current
    Column(
        modifier
            .fillMaxWidth()
            .shadow(1.dp, RoundedCornerShape(24.dp), clip = false, ambientColor = Color(0x14000000), spotColor = Color(0x14000000))
            .clip(RoundedCornerShape(24.dp))
            .background(p.surface),
        content = content,
    )
}

/**
 * Section label in upper case, indented 32 dp to line up with card content.
 */
@Composable
fun GroupHeader(text: String) {
    val p = LocalPalette.current
    Text(
        text.uppercase(),
        color = p.fg3,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.6.sp,
        modifier = Modifier.padding(start = 32.dp, end = 32.dp, top = 8.dp, bottom = 8.dp),
    )
}

/**
 * Small upper-case pill; clipping before the background and padding keeps the fill inside the
 * circle shape.
 */
@Composable
fun Chip(text: String) {
    val p = LocalPalette.current
    Text(
        text.uppercase(),
        color = p.fg2,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.6.sp,
        modifier = Modifier
            .clip(CircleShape)
            .background(p.surface2)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

/**
 * One-pixel-thick rule in the palette's line colour.
 */
@Composable
fun LineDivider() {
    HorizontalDivider(color = LocalPalette.current.line, thickness = 1.dp)
}

/** Stepper glyph that fires on press, auto-repeating with acceleration while held. */
@Composable
fun RepeatIconButton(icon: ImageVector, desc: String, enabled: Boolean = true, onStep: () -> Unit) {
    // The same interaction source is handed to the IconButton, so its press state drives the
    // repeat loop below.
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // Always call the latest onStep from the running repeat loop.
    val stepLatest by rememberUpdatedState(onStep)
    // Keyed on pressed: when the press ends, the running effect is cancelled at its next delay and
    // the loop stops. A short tap is handled by onClick alone.
    LaunchedEffect(pressed) {
        if (!pressed) return@LaunchedEffect
        // Holding must last 450 ms before repeating starts.
        delay(450)
        var interval = 160L
        while (true) {
            stepLatest()
            delay(interval)
            // Each repeat is 15 % faster, down to a 45 ms floor. Truncation gives the sequence
            // 160, 136, 115, 97, 82, 69, 58, 49, then 45 from there on.
            interval = (interval * 0.85).toLong().coerceAtLeast(45L)
        }
    }
    IconButton(onClick = onStep, enabled = enabled, modifier = Modifier.size(40.dp), interactionSource = src) {
        Icon(icon, contentDescription = desc)
    }
}

/** Stepper: [−] [value] [+]; tapping the value opens a dialog to type it in. */
@Composable
fun Stepper(value: Int, isTime: Boolean, range: IntRange, label: String, onChange: (Int) -> Unit) {
    val p = LocalPalette.current
    val t = LocalTxt.current
    // Controls whether the typed-entry dialog is shown.
    var editing by remember { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clip(CircleShape)
            .background(p.surface2)
            .padding(3.dp),
    ) {
        // Remembered keyed on value and the other inputs, so a new closure bound to the current
        // value is built after each change. RepeatIconButton picks it up through
        // rememberUpdatedState, so every repeated step starts from the newest value.
        val stepDown = remember(isTime, value, onChange, range) { { step(isTime, value, onChange, range, -1) } }
        val stepUp = remember(isTime, value, onChange, range) { { step(isTime, value, onChange, range, +1) } }
        // Each button disables at its end of the range: minus at range.first, plus at range.last.
        RepeatIconButton(Icons.Rounded.Remove, t.stepperDecrease(label), enabled = value > range.first, onStep = stepDown)
        TextButton(
            onClick = { editing = true },
            contentPadding = PaddingValues(horizontal = 4.dp),
            modifier = Modifier.widthIn(min = 64.dp),
        ) {
            Text(
                if (isTime) formatTime(value) else "$value",
                color = p.fg,
                fontSize = 19.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                fontFamily = NumFont,
            )
        }
        RepeatIconButton(Icons.Rounded.Add, t.stepperIncrease(label), enabled = value < range.last, onStep = stepUp)
    }
    if (editing) {
        // This state leaves composition when the dialog closes, so each opening is seeded again
        // from the current value.
        var text by remember { mutableStateOf(if (isTime) formatTime(value) else "$value") }
        // Re-parsed on every keystroke; null means the text could not be read as a number or time.
        val parsed = if (isTime) parseTime(text) else text.trim().toIntOrNull()
        // Valid only when parsing succeeded and the result lies inside the range; otherwise the
        // field shows an error and Apply is disabled.
        val ok = parsed != null && range.contains(parsed)
        // The non-null assertion is reached only through the confirm button, which is enabled only
        // when ok is true.
        val confirm = remember(onChange, parsed) { { onChange(parsed!!); editing = false } }
        // Closing by dismissal or Cancel leaves the value untouched.
        val cancel = remember { { editing = false } }
        AlertDialog(
            onDismissRequest = cancel,
            title = { Text(label) },
            text = {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    singleLine = true,
                    isError = !ok,
                    supportingText = {
                        Text(
                            if (isTime) t.stepHintTime(formatTime(range.first), formatTime(range.last))
                            else t.stepHintNum(range.first, range.last),
                        )
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = if (isTime) KeyboardType.Text else KeyboardType.Number),
                )
            },
            confirmButton = { TextButton(onClick = confirm, enabled = ok) { Text(t.apply) } },
            dismissButton = { TextButton(onClick = cancel) { Text(t.cancel) } },
        )
    }
}

/**
 * Computes the next value for a direction d of -1 or +1 and always clamps it into the range. Times
 * step by 5 s up to 60 s and by 15 s above.
 */
private fun step(isTime: Boolean, value: Int, onChange: (Int) -> Unit, range: IntRange, d: Int) {
    val next = if (isTime) {
        // 5s steps up to 60s, 15s steps (snapped to multiples of 15) above.
        val s = if (value > 60 || (value == 60 && d > 0)) 15 else 5
        val raw = value + d * s
        // Values reached by typing may not be multiples of 15, so results are rounded to the
        // nearest one. For example, 70 down gives raw 55 → 3.67 → 60, and 65 up gives raw 80 →
        // 5.33 → 75.
        if (s == 15) ((raw.toDouble() / 15.0).roundToInt() * 15) else raw
    } else {
        value + d
    }
    // onChange is called even when clamping returns the current value.
    onChange(next.coerceIn(range))
}

/** One settings row: dot · label/hint · trailing control. */
@Composable
fun FieldRow(
    color: Color,
    icon: ImageVector,
    label: String,
    hint: String?,
    trailing: @Composable () -> Unit,
) {
    // Coloured phase dot, a label with an optional hint taking the remaining width, then the
    // caller's control at the end.
    val p = LocalPalette.current
    Row(
        Modifier.fillMaxWidth().heightIn(min = 64.dp).padding(start = 14.dp, top = 8.dp, end = 10.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        PhaseDot(color, icon)
        // The weight makes the text column absorb all free width, pushing the trailing control to
        // the far edge.
        Column(Modifier.weight(1f)) {
            Text(label, color = p.fg, fontWeight = FontWeight.Medium)
            if (hint != null) Text(hint, color = p.fg2, fontSize = 13.sp)
        }
        trailing()
    }
}

@Composable
fun SwitchRow(label: String, hint: String?, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Same layout as FieldRow but without a dot, ending in a switch that reports its new state
    // through onChange.
    val p = LocalPalette.current
    Row(
        Modifier.fillMaxWidth().heightIn(min = 60.dp).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(label, color = p.fg, fontWeight = FontWeight.Medium)
            if (hint != null) Text(hint, color = p.fg2, fontSize = 13.sp)
        }
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/** Large title with an optional subtitle. */
@Composable
fun LargeTitle(title: String, subtitle: String?) {
    val p = LocalPalette.current
    Column(Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 14.dp)) {
        // The slightly negative letter spacing tightens the large 34 sp title.
        Text(title, color = p.fg, fontSize = 34.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.6).sp)
        if (subtitle != null) Text(subtitle, color = p.fg2, fontSize = 15.sp)
    }
}

/** Centered title and body shown while a list is empty. */
@Composable
fun EmptyState(title: String, body: String) {
    val p = LocalPalette.current
    // Only the column's children are centred; each Text keeps its default text alignment.
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = p.fg, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text(body, color = p.fg2, fontSize = 15.sp)
    }
}
