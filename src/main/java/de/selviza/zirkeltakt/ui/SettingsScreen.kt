package de.selviza.zirkeltakt.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.selviza.zirkeltakt.BuildConfig
import de.selviza.zirkeltakt.data.Repository
import de.selviza.zirkeltakt.i18n.LocalTxt
import de.selviza.zirkeltakt.model.AppData
import de.selviza.zirkeltakt.model.Limits
import de.selviza.zirkeltakt.model.Phase
import de.selviza.zirkeltakt.model.Settings

/** App-wide settings: signals, screen, lead-in, language and the info pages. */
@Composable
fun SettingsScreen(repo: Repository, data: AppData, onInfo: (InfoKind) -> Unit) {
    val p = LocalPalette.current
    val t = LocalTxt.current
    val s = data.settings
    fun set(f: (Settings) -> Settings) = repo.updateSettings(f)

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        item { LargeTitle(t.settingsTitle, t.settingsSubtitle) }
        item {
            GroupHeader(t.grpSignals)
            SurfaceCard(Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
                SwitchRow(t.setSound, t.setSoundSub, s.sound) { v -> set { it.copy(sound = v) } }
                LineDivider()
                SwitchRow(t.setCountdown, t.setCountdownSub, s.countdown) { v -> set { it.copy(countdown = v) } }
                LineDivider()
                SwitchRow(t.setVibrate, t.setVibrateSub, s.vibrate) { v -> set { it.copy(vibrate = v) } }
                LineDivider()
                SwitchRow(t.setVoice, t.setVoiceSub, s.voice) { v -> set { it.copy(voice = v) } }
            }
        }
        item {
            GroupHeader(t.grpScreen)
            SurfaceCard(Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
                SwitchRow(t.setKeepScreen, t.setKeepScreenSub, s.keepScreenOn) { v -> set { it.copy(keepScreenOn = v) } }
            }
        }
        item {
            GroupHeader(t.grpStart)
            SurfaceCard(Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
                FieldRow(PhaseColors.Prepare, phaseIcon(Phase.PREPARE), t.setLeadIn, t.setLeadInSub) {
                    Stepper(s.leadIn, true, Limits.PREPARE, t.setLeadIn) { v -> set { it.copy(leadIn = v) } }
                }
            }
        }
        item {
            GroupHeader(t.grpLanguage)
            SurfaceCard(Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
                listOf("system" to t.langSystem, "de" to t.langGerman, "en" to t.langEnglish).forEachIndexed { i, (code, label) ->
                    if (i > 0) LineDivider()
                    Row(
                        Modifier.fillMaxWidth().clickable { set { it.copy(language = code) } }.padding(horizontal = 16.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(label, color = p.fg, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                        RadioButton(selected = s.language == code, onClick = { set { it.copy(language = code) } })
                    }
                }
            }
        }
        item {
            GroupHeader(t.grpInfo)
            SurfaceCard(Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
                listOf(
                    InfoKind.ABOUT to t.infoAbout, InfoKind.HELP to t.infoHelp,
                    InfoKind.WHATSNEW to t.infoWhatsNew, InfoKind.PRIVACY to t.infoPrivacy,
                ).forEachIndexed { i, (kind, label) ->
                    if (i > 0) LineDivider()
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 52.dp).clickable { onInfo(kind) }.padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(label, color = p.fg, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                        Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null, tint = p.fg3)
                    }
                }
            }
        }
        item {
            Column(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(t.infoFooter, color = p.fg3, fontSize = 13.sp)
                Text("Zirkeltakt ${BuildConfig.VERSION_NAME}", color = p.fg3, fontSize = 13.sp, fontFamily = NumFont)
            }
        }
    }
}
