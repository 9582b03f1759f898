/*
 * Runs the app's single Compose tree, which watches the repository's data flow and the timer
 * service's state flow and draws one screen per recomposition. A running timer that has not been
 * minimized replaces everything else. Otherwise the Edit and Info screens fill the whole window,
 * and the list, history and settings screens sit in a scaffold with a bottom navigation bar. Every
 * workout start from the list or editor goes through start. On API 33+ without notification
 * permission, start stores the workout id in pendingStart until the permission result arrives.
 */
package de.selviza.zirkeltakt

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.selviza.zirkeltakt.data.Repository
import de.selviza.zirkeltakt.i18n.Lang
import de.selviza.zirkeltakt.i18n.LocalTxt
import de.selviza.zirkeltakt.i18n.txt
import de.selviza.zirkeltakt.timer.TimerService
import de.selviza.zirkeltakt.ui.EditScreen
import de.selviza.zirkeltakt.ui.HistoryScreen
import de.selviza.zirkeltakt.ui.InfoScreen
import de.selviza.zirkeltakt.ui.LocalPalette
import de.selviza.zirkeltakt.ui.SettingsScreen
import de.selviza.zirkeltakt.ui.TaktTheme
import de.selviza.zirkeltakt.ui.TimerScreen
import de.selviza.zirkeltakt.ui.WorkoutListScreen

/** The app's only activity: the whole UI is [App] in [TaktTheme]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repository is fetched here and passed down as an explicit parameter, while strings
        // and palette reach the screens through composition locals.
        setContent { TaktTheme { App(Repository.get(this)) } }
    }
}

@Composable
private fun App(repo: Repository) {
    val ctx = LocalContext.current
    // Both flows are collected only while the lifecycle is at least STARTED, so changes made in
    // the background appear when the activity returns.
    val data by repo.data.collectAsStateWithLifecycle()
    val timer by TimerService.state.collectAsStateWithLifecycle()
    // Navigation starts at the list whenever App enters composition. A null timer state means no
    // session is running.
    var screen by remember { mutableStateOf<Screen>(Screen.List) }
    // Whether the running session is shown; minimizing hides it without ending it.
    var timerVisible by remember { mutableStateOf(true) }
    // If permission is needed first: remember which workout to start after granting.
    var pendingStart by remember { mutableStateOf<String?>(null) }
    // The palette arrives as an implicit parameter (like txt below): every screen
    // reads it from LocalPalette.current.
    val p = LocalPalette.current
    // Language and strings are rebuilt on every data emission, so changing the language in
    // settings relabels every screen on the next recomposition.
    val lang = Lang.fromSetting(data.settings.language)
    val t = txt(lang)

    // Resetting timerVisible makes a session started after minimizing show the timer again instead
    // of staying hidden.
    fun launch(id: String) {
        timerVisible = true
        TimerService.send(ctx, "start", id)
    }

    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { _ ->
        // Denied → the timer starts anyway, just without a notification.
        val id = pendingStart
        // The null check covers a result arriving when no start is pending, and the field is
        // cleared so a later result cannot relaunch the same workout.
        if (id != null) launch(id)
        pendingStart = null
    }

    fun start(id: String) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, or when already
        // granted, the workout is launched directly.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            pendingStart = id
            permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            launch(id)
        }
    }

    CompositionLocalProvider(LocalTxt provides t) {

    // Copying the delegated state into a local lets the non-null check smart-cast it for the
    // lambdas below.
    val running = timer
    if (running != null && timerVisible) {
        // Ending the session sends dismiss and switches to history, so the timer screen gives way
        // to the history screen on the next recomposition.
        TimerScreen(
            state = running,
            keepScreenOn = data.settings.keepScreenOn,
            onMinimize = { timerVisible = false },
            onRestart = { launch(running.workoutId) },
            onEnd = {
                TimerService.send(ctx, "dismiss")
                screen = Screen.History
            },
        )
        // Returning early skips the scaffold, but screen keeps its value, so minimizing brings
        // back whichever screen was showing before.
        return@CompositionLocalProvider
    }

    // A local copy is needed so the is-checks can smart-cast the delegated screen state to Edit
    // and Info.
    val current = screen
    if (current is Screen.Edit) {
        // Editing overlays the list → back to where it came from.
        BackHandler { screen = Screen.List }
        // The trailing ::start lets the editor start a workout through the same permission path as
        // the list.
        EditScreen(
            repo = repo,
            data = data,
            workoutId = current.id,
            isNew = current.fresh,
            onBack = { screen = Screen.List },
            ::start,
        )
        return@CompositionLocalProvider
    }

    if (current is Screen.Info) {
        // Info was opened from settings → back there, not to the list.
        BackHandler { screen = Screen.Settings }
        InfoScreen(current.kind) { screen = Screen.Settings }
        return@CompositionLocalProvider
    }

    // On the list no BackHandler is registered, so back falls through to the system's default. On
    // history and settings it returns to the list.
    if (current != Screen.List) {
        BackHandler { screen = Screen.List }
    }

    Scaffold(
        containerColor = p.bg,
        bottomBar = {
            NavigationBar(containerColor = p.bg) {
                NavItem(current == Screen.List, Icons.AutoMirrored.Filled.List,
                    t.navWorkouts) { screen = Screen.List }
                NavItem(current == Screen.History, Icons.Default.DateRange,
                    t.navHistory) { screen = Screen.History }
                NavItem(current == Screen.Settings, Icons.Default.Settings,
                    t.navSettings) { screen = Screen.Settings }
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The selected bar item and this branch both read current, so they always agree on
            // which screen is shown.
            when (current) {
                is Screen.List -> WorkoutListScreen(
                    repo = repo,
                    data = data,
                    onStart = { start(it) },
                    onEdit = { id -> screen = Screen.Edit(id, fresh = false) },
                    onCreated = { id -> screen = Screen.Edit(id, fresh = true) },
                )
                is Screen.History -> HistoryScreen(
                    repo = repo,
                    data = data,
                )
                is Screen.Settings -> SettingsScreen(
                    repo = repo,
                    data = data,
                    onInfo = { screen = Screen.Info(it) },
                )
                // Unreachable (Edit/Info were picked off above); else branch only
                // to keep the when exhaustive.
                else -> {}
            }
        }
    }

    } // CompositionLocalProvider
}

/**
 * Applies the palette to NavigationBarItem: the selected item gets an accent icon, fg text and an
 * accentSoft indicator, and unselected items use fg2. The icon has no content description because
 * the text label already names the item.
 */
@Composable
private fun RowScope.NavItem(selected: Boolean, icon: ImageVector, label: String, onClick: () -> Unit) {
    val p = LocalPalette.current
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = { Icon(icon, contentDescription = null) },
        label = { Text(label) },
        colors = NavigationBarItemDefaults.colors(
            selectedIconColor = p.accent,
            selectedTextColor = p.fg,
            indicatorColor = p.accentSoft,
            unselectedIconColor = p.fg2,
            unselectedTextColor = p.fg2,
        ),
    )
}
