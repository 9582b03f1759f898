package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.selviza.zirkeltakt.data.Repository
import de.selviza.zirkeltakt.i18n.LocalTxt
import de.selviza.zirkeltakt.model.AppData
import de.selviza.zirkeltakt.model.Interval
import de.selviza.zirkeltakt.model.Intervals
import de.selviza.zirkeltakt.model.Kind
import de.selviza.zirkeltakt.model.Phase
import de.selviza.zirkeltakt.model.Workout
import de.selviza.zirkeltakt.model.formatTime

/**
 * The root screen: a card per workout in the stored order, a menu on each card and a "New" button
 * that opens a sheet to create a workout or a routine.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutListScreen(repo: Repository, data: AppData, onStart: (String) -> Unit, onEdit: (String) -> Unit,
                      onCreated: (String) -> Unit) {
    val p = LocalPalette.current
    val t = LocalTxt.current
    var sheet by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf<Workout?>(null) }
    val lookup = { x: String -> data.workouts.find { it.id == x } }

    // Creates the new workout or routine, saves it and opens it in the editor as new.
    fun create(kind: Kind) {
        sheet = false
        val w = if (kind == Kind.COMBO) Workout(id = Repository.newId(), kind = Kind.COMBO, name = t.newComboName)
                else Workout(id = Repository.newId(), name = t.newWorkoutName, prepare = 5)
        repo.upsert(w)
        onCreated(w.id)
    }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 96.dp)) {
            item { LargeTitle(t.listTitle, t.listSubtitle) }
            if (data.workouts.isEmpty()) {
                item { EmptyState(t.emptyWorkoutsTitle, t.emptyWorkoutsBody) }
            }
            items(data.workouts, key = { it.id }) { w ->
                WorkoutCard(
                    w, Intervals.build(w, lookup, data.settings.leadIn),
                    onEdit = { onEdit(w.id) },
                    onStart = { onStart(w.id) },
                    onMove = { d -> repo.move(w.id, d) },
                    onDuplicate = { repo.upsert(w.copy(id = Repository.newId(), name = w.name + t.copySuffix)) },
                    onDelete = { deleting = w },
                )
            }
        }
        ExtendedFloatingActionButton(
            onClick = { sheet = true },
            icon = { Icon(Icons.Rounded.Add, null) },
            text = { Text(t.fabNew) },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
        )
    }

    if (sheet) {
        ModalBottomSheet(onDismissRequest = { sheet = false }, containerColor = p.surface) {
            Column(Modifier.padding(bottom = 24.dp)) {
                Text(t.sheetTitle, color = p.fg, fontSize = 20.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp))
                SheetOption(PhaseColors.Work, phaseIcon(Phase.WORK), t.sheetWorkoutTitle, t.sheetWorkoutSub) { create(Kind.SINGLE) }
                SheetOption(PhaseColors.Cooldown, Icons.Rounded.Repeat, t.comboLabel, t.sheetComboSub) { create(Kind.COMBO) }
            }
        }
    }

    deleting?.let { w ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text(t.deleteTitle(w.name)) },
            text = { Text(t.undoHint) },
            confirmButton = { TextButton(onClick = { deleting = null; repo.delete(w.id) }) { Text(t.delete) } },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text(t.cancel) } },
        )
    }
}

@Composable
private fun SheetOption(color: Color, icon: ImageVector,
                        title: String, sub: String, onClick: () -> Unit) {
    Box(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 10.dp)) {
        FieldRow(color, icon, title, sub) {}
    }
}

@Composable
private fun WorkoutCard(
    w: Workout,
    ivs: List<Interval>,
    onEdit: () -> Unit,
    onStart: () -> Unit,
    onMove: (Int) -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit,
) {
    val p = LocalPalette.current
    val t = LocalTxt.current
    var menu by remember { mutableStateOf(false) }
    SurfaceCard(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(Modifier.clickable(onClick = onEdit).padding(start = 18.dp, top = 14.dp, end = 8.dp, bottom = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(w.name, color = p.fg, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    // A routine shows its chip and sections, a workout its exercises, rest and rounds.
                    val summary = if (w.kind == Kind.COMBO) {
                        if (w.parts.isEmpty()) t.comboEmpty else t.sectionsN(w.parts.size)
                    } else if (w.exercises.isEmpty()) t.noExercisesYet
                    else listOf(
                        if (w.exercises.size == 1) t.oneExercise else t.exercisesN(w.exercises.size),
                        t.restN(w.rest),
                        t.roundsN(w.rounds),
                    ).joinToString(" · ")
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (w.kind == Kind.COMBO) Chip(t.comboLabel)
                        Text(summary, color = p.fg2, fontSize = 14.sp)
                    }
                }
                Text(formatTime(Intervals.total(ivs)), color = p.fg, fontSize = 20.sp, fontFamily = NumFont,
                    fontWeight = FontWeight.Medium)
                Box {
                    IconButton(onClick = { menu = true }, Modifier.testTag("menu")) { Icon(Icons.Rounded.MoreVert, null, tint = p.fg2) }
                    DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                        DropdownMenuItem(text = { Text(t.menuUp) }, leadingIcon = { Icon(Icons.Rounded.KeyboardArrowUp, null) },
                            onClick = { menu = false; onMove(-1) })
                        DropdownMenuItem(text = { Text(t.menuDown) }, leadingIcon = { Icon(Icons.Rounded.KeyboardArrowDown, null) },
                            onClick = { menu = false; onMove(+1) })
                        DropdownMenuItem(text = { Text(t.menuDuplicate) }, leadingIcon = { Icon(Icons.Rounded.ContentCopy, null) },
                            onClick = { menu = false; onDuplicate() })
                        DropdownMenuItem(text = { Text(t.delete) }, leadingIcon = { Icon(Icons.Rounded.Delete, null) },
                            onClick = { menu = false; onDelete() })
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Timeline(ivs, Modifier.weight(1f))
                // Nothing to play in an empty plan.
                if (ivs.isNotEmpty()) {
                    FilledIconButton(onClick = onStart, modifier = Modifier.padding(start = 12.dp)) {
                        Icon(Icons.Rounded.PlayArrow, t.start)
                    }
                }
            }
        }
    }
}
