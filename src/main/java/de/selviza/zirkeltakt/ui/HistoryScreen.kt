package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date

import de.selviza.zirkeltakt.data.Repository
import de.selviza.zirkeltakt.i18n.LocalTxt
import de.selviza.zirkeltakt.i18n.locale
import de.selviza.zirkeltakt.model.AppData
import de.selviza.zirkeltakt.model.formatTime

/** Finished and stopped sessions, newest first, with a summary and a clear action. */
@Composable
fun HistoryScreen(repo: Repository, data: AppData) {
    val p = LocalPalette.current
    val t = LocalTxt.current
    var confirmClear by remember { mutableStateOf(false) }
    val entries = data.history.sortedByDescending { it.startedAt }
    val format = remember(t) { SimpleDateFormat(t.dateFormat, t.lang.locale()) }

    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Box(Modifier.fillMaxWidth()) {
                LargeTitle(t.historyTitle,
                    if (entries.isEmpty()) t.historyEmptySub
                    else t.historySummary(entries.size, formatTime(entries.sumOf { it.seconds })))
                if (entries.isNotEmpty()) {
                    TextButton(onClick = { confirmClear = true }, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                        Text(t.clear)
                    }
                }
            }
        }
        if (entries.isEmpty()) {
            item { EmptyState(t.historyEmptyTitle, t.historyEmptyBody) }
        }
        items(entries) { e ->
            SurfaceCard(Modifier.padding(horizontal = 16.dp, vertical = 5.dp)) {
                Row(Modifier.padding(horizontal = 18.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(e.name, color = p.fg, fontWeight = FontWeight.SemiBold)
                        Text(format.format(Date(e.startedAt)), color = p.fg2, fontSize = 13.sp)
                    }
                    if (!e.completed) Chip(t.chipAborted)
                    Text(formatTime(e.seconds), color = p.fg, fontSize = 18.sp, fontFamily = NumFont,
                        modifier = Modifier.padding(start = 10.dp))
                }
            }
        }
    }

    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text(t.historyClearTitle) },
            text = { Text(t.historyClearBody) },
            confirmButton = { TextButton(onClick = { confirmClear = false; repo.clearHistory() }) { Text(t.clear) } },
            dismissButton = { TextButton(onClick = { confirmClear = false }) { Text(t.cancel) } },
        )
    }
}
