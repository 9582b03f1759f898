/*
 * Renders the editor for one workout in Jetpack Compose and sends every edit straight to the
 * repository. EditScreen finds the workout in the given AppData and derives its interval list. It
 * then lays out a name field, a preview card, and either the single-workout fields or the combo
 * fields, depending on the kind. Each edit is a function from a Workout to an updated copy; it
 * passes down through the set callbacks and ends in repo.upsert. The screen keeps no copy of the
 * workout of its own, so what it shows always comes from the data passed in on the next
 * composition. Dialog flags, open menus and typed text live only in remember state.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Collections

import de.selviza.zirkeltakt.data.Repository
import de.selviza.zirkeltakt.i18n.LocalTxt
import de.selviza.zirkeltakt.i18n.Txt
import de.selviza.zirkeltakt.model.AppData
import de.selviza.zirkeltakt.model.Exercise
import de.selviza.zirkeltakt.model.Interval
import de.selviza.zirkeltakt.model.Intervals
import de.selviza.zirkeltakt.model.Kind
import de.selviza.zirkeltakt.model.Limits
import de.selviza.zirkeltakt.model.Phase
import de.selviza.zirkeltakt.model.Workout
import de.selviza.zirkeltakt.model.formatTime
import de.selviza.zirkeltakt.model.parseTime

/**
 * Edit screen for one workout: name, interval preview and the fields for its kind, with
 * "Start workout" at the bottom and delete in the top bar. Every change is saved right away.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditScreen(
    repo: Repository,
    data: AppData,
    workoutId: String,
    isNew: Boolean,
    onBack: () -> Unit,
    onStart: (id: String) -> Unit,
) {
    val p = LocalPalette.current
    val t = LocalTxt.current
    // The workout is looked up by id on every composition, so a rename or reorder saved through
    // the repository appears as soon as new data arrives.
    val w = data.workouts.find { it.id == workoutId }
    // A missing id renders nothing and leaves through onBack from a one-shot effect instead of
    // calling it during composition.
    if (w == null) {
        // Deleted or not found: go back instead of showing an empty screen.
        LaunchedEffect(Unit) { onBack() }
        return
    }
    // Remembered on data, so the lambda keeps its identity between recompositions until the
    // AppData instance changes; Intervals.build uses it to resolve workout ids to workouts.
    val lookup = remember(data) { { x: String -> data.workouts.find { it.id == x } } }
    // Recomputed only when this workout, the workout list or the lead-in setting changes; other
    // recompositions reuse the cached list.
    val ivs = remember(w, data.workouts, data.settings.leadIn) { Intervals.build(w, lookup, data.settings.leadIn) }
    // Plain remember without a key, so the delete dialog flag lasts for as long as this screen
    // stays composed.
    var confirmDelete by remember { mutableStateOf(false) }

    // Saves the updated copy of this workout.
    fun set(f: (Workout) -> Workout) {
        // f is applied to w as captured in this composition, so the cur that callers receive is
        // this snapshot, not a fresh read from the repository.
        repo.upsert(f(w))
    }

    // The bottom bar holds the start button; the content padding below adds its height so the last
    // card can scroll clear of it.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                // Heading = the workout's name.
                title = { Text(w.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = t.back,
                        )
                    }
                },
                actions = {
                    TextButton(onClick = { confirmDelete = true }) {
                        Text(t.delete, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = p.bg,
                    scrolledContainerColor = p.bg,
                ),
            )
        },
        bottomBar = {
            // The primary action sits at the bottom.
            Box(
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // Disabled whenever Intervals.build returns an empty list, so an empty plan cannot
                // be started.
                Button(
                    onClick = { onStart(w.id) },
                    enabled = ivs.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(28.dp),
                ) { Text(t.start, fontSize = 17.sp, fontWeight = FontWeight.Bold) }
            }
        },
        containerColor = p.bg,
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().imePadding(),
            contentPadding = PaddingValues(
                top = inner.calculateTopPadding(),
                bottom = inner.calculateBottomPadding() + 12.dp,
            ),
        ) {
            // Name field.
            item { NameField(w.name, isNew) { v -> set { it.copy(name = v) } } }

            // Interval preview.
            item { IntervalPreview(ivs, p, t) }

            // Any kind other than SINGLE takes the combo branch; both branches add their own items
            // to this same LazyColumn.
            if (w.kind == Kind.SINGLE) singleFields(w) { f -> set(f) } else comboFields(w, data) { f -> set(f) }
        }
    }

    if (confirmDelete) {
        // Confirming clears the flag first, then deletes by id and navigates back; dismissing or
        // tapping outside only clears the flag.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(t.deleteTitle(w.name)) },
            text = { Text(t.undoHint) },
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; repo.delete(w.id); onBack() }) {
                    Text(t.delete)
                }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(t.cancel) } },
        )
    }
}

/** Workout name field; a fresh workout gets its name selected and focused. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NameField(name: String, fresh: Boolean, onChange: (String) -> Unit) {
    val p = LocalPalette.current
    val t = LocalTxt.current
    // Remembered without a key, so this value stays the source of the text and selection while
    // typing. A name changed elsewhere does not reset it. For a fresh workout named "Legs" the
    // selection is TextRange(0, 4), so the first keystroke replaces the whole name; otherwise the
    // cursor sits at the end, at 4.
    var tf by remember { mutableStateOf(TextFieldValue(name, if (fresh) TextRange(0, name.length) else TextRange(name.length))) }
    val focus = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once on first composition and only for a fresh workout.
    LaunchedEffect(Unit) { if (fresh) focus.requestFocus() }
    TextField(
        value = tf,
        onValueChange = { tf = it; onChange(it.text) },
        textStyle = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold),
        placeholder = { Text(t.namePlaceholder) },
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = p.surface, unfocusedContainerColor = p.surface,
            focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
        ),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 16.dp).focusRequester(focus),
    )
}

/**
 * Single workout: the exercises, each with its own work time (or one time for all of them),
 * then rounds and rest.
 */
private fun LazyListScope.singleFields(w: Workout, set: ((Workout) -> Workout) -> Unit) {
    // ---- Group: exercises ----
    item {
        // singleFields is a plain LazyListScope extension, not a composable, so each item body
        // reads LocalTxt itself.
        val t = LocalTxt.current
        Row(Modifier.fillMaxWidth().padding(start = 32.dp, top = 8.dp, end = 12.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            GroupHeaderInline(t.grpExercises)
            Spacer(Modifier.weight(1f))
            // Shown only when there are two or more exercises; the picked value overwrites work on
            // every exercise in one save.
            if (w.exercises.size > 1) BulkTimeButton { v -> set { cur -> cur.copy(exercises = cur.exercises.map { it.copy(work = v) }) } }
        }
    }
    item {
        val t = LocalTxt.current
        SurfaceCard(Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
            // Builds the exercise list content from this workout and the set callback and runs it
            // inside the card.
            with(ExerciseListContent(w, t, set)) { invoke() }
        }
    }

    // ---- Group: flow ----
    item {
        Row(Modifier.fillMaxWidth().padding(start = 32.dp, top = 8.dp, end = 12.dp, bottom = 4.dp)) {
            GroupHeaderInline(LocalTxt.current.grpFlow)
        }
    }
    item {
        val t = LocalTxt.current
        SurfaceCard(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            // The flow card stacks the single-workout fields, a divider and the skip-last field,
            // all saving through the same set.
            with(SingleFieldsContent(t, w, set)) { invoke() }
            LineDivider()
            with(SkipLastField(t, w, set)) { invoke() }
        }
    }
}

/** Replaces the exercise at [i] with its updated copy. */
internal fun setEx(set: ((Workout) -> Workout) -> Unit, i: Int, f: (Exercise) -> Exercise) {
    // mapIndexed builds a new list and replaces only position i. For [A, B, C] with i = 1 the
    // result is [A, f(B), C]; an index outside the list matches nothing and leaves the list
    // unchanged.
    set { cur -> cur.copy(exercises = cur.exercises.mapIndexed { ix, x -> if (ix == i) f(x) else x }) }
}

/** Label of the add-exercise button. */
@Composable
internal fun ExerciseButtonLabel(txt: Txt) {
    // The icon has no content description, because the text beside it carries the meaning.
    Icon(Icons.Rounded.Add, null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text(txt.addExercise)
}

/** The rest stepper of the flow card. */
@Composable
internal fun RestField(workout: Workout, txt: Txt, update: ((Workout) -> Workout) -> Unit) {
    // RestStepperContent returns a composable function, which the trailing () invokes right here.
    RestStepperContent(workout, txt, update)()
}

/** Interval preview: the plan's timeline with its total time. */
@Composable
private fun IntervalPreview(ivs: List<Interval>, p: Palette, t: Txt) {
    // Counts WORK-phase intervals for the caption. A count of 1 uses the singular text; a count of
    // 6 becomes exercisesN(6), and 0 also takes the plural form.
    val work = ivs.count { it.phase == Phase.WORK }
    SurfaceCard(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Intervals.total sums the plan, and formatTime renders it in the numeric font as
                // the large headline.
                Text(formatTime(Intervals.total(ivs)), color = p.fg, fontSize = 28.sp, fontWeight = FontWeight.SemiBold, fontFamily = NumFont)
                Spacer(Modifier.weight(1f))
                Text(if (work == 1) t.oneExercise else t.exercisesN(work), color = p.fg2, fontSize = 14.sp)
            }
            Timeline(ivs)
        }
    }
}

/**
 * Renders a group caption in upper case with wide letter spacing; Kotlin's uppercase() uses the
 * root locale, so the result does not depend on the device language.
 */
@Composable
private fun GroupHeaderInline(text: String) {
    val p = LocalPalette.current
    Text(text.uppercase(), color = p.fg3, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.6.sp)
}

/** Applies one work time to every exercise of this workout. */
@Composable
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
private fun BulkTimeButton(onPick: (Int) -> Unit) {
    val t = LocalTxt.current
    // The dialog is open while this flag is true; every path out of the dialog sets it back to
    // false.
    var open by remember { mutableStateOf(false) }
    TextButton(onClick = { open = true }) {
        Icon(Icons.Rounded.Timer, null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(4.dp)); Text(t.bulkAll)
    }
    if (open) {
        // Remembered inside the open branch, so it leaves composition when the dialog closes, and
        // the next opening starts with an empty field.
        var text by remember { mutableStateOf("") }
        // Parsed again on every keystroke. ok needs a successful parse and a value inside
        // Limits.WORK, and it gates the apply button.
        val v = parseTime(text)
        val ok = v != null && Limits.WORK.contains(v)
        AlertDialog(
            onDismissRequest = { open = false },
            title = { Text(t.bulkTitle) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(t.bulkBody, color = LocalPalette.current.fg2, fontSize = 14.sp)
                    // Each chip pairs a label with its seconds; "1:30" applies 90. A tap saves
                    // right away, without going through the apply button.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Quick picks; a tap applies the time and closes the dialog.
                        listOf("0:07" to 7, "0:25" to 25, "0:30" to 30, "0:45" to 45, "1:00" to 60, "1:30" to 90).forEach { (label, secs) ->
                            AssistChip(onClick = { onPick(secs); open = false }, label = { Text(label) }, shape = RoundedCornerShape(50))
                        }
                    }
                    // Custom duration.
                    OutlinedTextField(value = text, onValueChange = { text = it }, placeholder = { Text(t.bulkCustomPlaceholder) }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), isError = text.isNotBlank() && !ok)
                }
            },
            confirmButton = { TextButton(enabled = ok, onClick = { if (v != null) onPick(v); open = false }) { Text(t.apply) } },
            dismissButton = { TextButton(onClick = { open = false }) { Text(t.cancel) } },
        )
    }
}

/**
 * One editable exercise row. It only reports changes through its callbacks: a name, a work time,
 * moves and removal. The caller decides how to save them. index is zero-based and count is the
 * total number of rows.
 */
@Composable
internal fun ExerciseRow(
    index: Int,
    ex: Exercise,
    count: Int,
    onName: (String) -> Unit,
    onWork: (Int) -> Unit,
    onUp: () -> Unit,
    onDown: () -> Unit,
    onDelete: () -> Unit,
) {
    val p = LocalPalette.current
    val t = LocalTxt.current
    // Controls the overflow menu. Each menu action closes it before running its callback.
    var menu by remember { mutableStateOf(false) }
    // Two rows: the name and overflow menu on top, the exercise's own work time below.
    Column(
        Modifier.fillMaxWidth().padding(start = 14.dp, top = 10.dp, end = 6.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The displayed number is one-based, so index 0 shows "1".
            Text((index + 1).toString(), modifier = Modifier.width(24.dp), color = p.fg3, fontWeight = FontWeight.SemiBold, fontFamily = NumFont)
            // The local text is seeded from ex.name and drives the field; edits reach the workout
            // only through onName. Keyed on the name, so a row that gets another exercise (moved or
            // removed) shows that one's name.
            var text by remember(ex.name) { mutableStateOf(ex.name) }
            // Each keystroke is saved through onName; the saved name then rekeys the remembered
            // text with the same value.
            TextField(
                value = text, onValueChange = { text = it; onName(it) },
                textStyle = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Medium),
                placeholder = { Text(t.exercisePlaceholder) },
                singleLine = true, shape = RoundedCornerShape(12.dp),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = p.surface2, unfocusedContainerColor = p.surface2,
                    focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
                ),
                modifier = Modifier.weight(1f),
            )
            Box {
                IconButton(onClick = { menu = true }) { Icon(Icons.Rounded.MoreVert, null, tint = p.fg2) }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    DropdownMenuItem(text = { Text(t.menuUp) }, leadingIcon = { Icon(Icons.Rounded.KeyboardArrowUp, null) },
                        enabled = index > 0, onClick = { menu = false; onUp() })
                    DropdownMenuItem(text = { Text(t.menuDown) }, leadingIcon = { Icon(Icons.Rounded.KeyboardArrowDown, null) },
                        enabled = index < count - 1, onClick = { menu = false; onDown() })
                    DropdownMenuItem(text = { Text(t.remove) }, leadingIcon = { Icon(Icons.Rounded.Delete, null) },
                        onClick = { menu = false; onDelete() })
                }
            }
        }
        // Own-time row, right-aligned beneath the name.
        Row(
            Modifier.fillMaxWidth().padding(start = 24.dp, top = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted spacer pushes the stepper to the right edge of the row.
            Spacer(Modifier.weight(1f))
            // The stepper caption carries the exercise name; blank names use the numbered fallback.
            Stepper(
                ex.work, true, Limits.WORK,
                t.durationOf(ex.name.ifBlank { t.exerciseFallback(index + 1) }),
                onWork,
            )
            // Reserve the overflow button's width so the stepper lines up with the name field.
            Spacer(Modifier.width(48.dp))
        }
    }
}

/** Combo workout: the chosen single workouts in order, reorderable and removable, plus adding one. */
private fun LazyListScope.comboFields(w: Workout, data: AppData, set: ((Workout) -> Workout) -> Unit) {
    // Only SINGLE workouts are offered as parts, so this menu can never add a combo to a combo.
    val singles = data.workouts.filter { it.kind == Kind.SINGLE }
    // Resolves a sub-workout id to its Workout.
    val lookup = { x: String -> data.workouts.find { it.id == x } }

    item {
        Row(Modifier.fillMaxWidth().padding(start = 32.dp, top = 8.dp, end = 12.dp, bottom = 4.dp)) {
            GroupHeaderInline(LocalTxt.current.grpOrder)
        }
    }

    item {
        val p = LocalPalette.current
        val t = LocalTxt.current
        // The add menu's open state lives in this item, so it is kept while the item stays
        // composed.
        var menu by remember { mutableStateOf(false) }
        SurfaceCard(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            // An empty parts list shows only this hint and the add button.
            if (w.parts.isEmpty()) Text(t.noPartsYet, Modifier.padding(18.dp), color = p.fg2)
            w.parts.forEachIndexed { i, subId ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text((i + 1).toString(), modifier = Modifier.width(24.dp), color = p.fg3, fontWeight = FontWeight.SemiBold, fontFamily = NumFont)
                    // A part whose id is no longer found shows the raw id instead of a name.
                    Text(lookup(subId)?.name ?: subId, modifier = Modifier.weight(1f), fontWeight = FontWeight.Medium)
                    // These lambdas swap without their own bounds check and rely on the enabled
                    // flags computed from w.parts at composition.
                    IconButton(enabled = i > 0, onClick = { set { cur -> cur.copy(parts = cur.parts.toMutableList().also { Collections.swap(it, i, i - 1) }) } }) {
                        Icon(Icons.Rounded.KeyboardArrowUp, null)
                    }
                    // Swaps with the next entry. For parts [a, b, c], tapping down at i = 0 saves
                    // [b, a, c].
                    IconButton(enabled = i < w.parts.size - 1, onClick = { set { cur -> cur.copy(parts = cur.parts.toMutableList().also { Collections.swap(it, i, i + 1) }) } }) {
                        Icon(Icons.Rounded.KeyboardArrowDown, null)
                    }
                    // Removes by position, so when the same workout appears twice, only the tapped
                    // entry goes.
                    IconButton(onClick = { set { cur -> cur.copy(parts = cur.parts.toMutableList().also { it.removeAt(i) }) } }) {
                        Icon(Icons.Rounded.Delete, null, tint = p.fg2)
                    }
                }
            }
            Box {
                // Disabled when no single workout exists, since the menu would be empty.
                TextButton(onClick = { menu = true }, enabled = singles.isNotEmpty()) {
                    Icon(Icons.Rounded.Add, null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text(t.addWorkout)
                }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // Each pick appends the id to the end of parts, even if it is already there,
                    // so a single can repeat within a combo.
                    singles.forEach { s ->
                        DropdownMenuItem(text = { Text(s.name) }, onClick = { menu = false; set { cur -> cur.copy(parts = cur.parts + s.id) } })
                    }
                }
            }
        }
    }
}
