/*
 * Checks the settings screen. Toggles and steppers write straight into the stored settings, a
 * language pick changes every text at once, and each info page opens and returns to settings.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.selviza.zirkeltakt.AppTest
import de.selviza.zirkeltakt.i18n.CHANGELOG
import de.selviza.zirkeltakt.i18n.Lang
import de.selviza.zirkeltakt.i18n.txt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest : AppTest() {
    @Test
    fun theLanguageSwitchesAllTextsAtOnceAndSettingsAreSaved() {
        compose.onNodeWithText(t.navSettings).performClick()
        // The first toggle turns sound off.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        assertEquals(false, app.repo.data.value.settings.sound)
        // One increase step leaves the lead-in at 10.
        tap(hasContentDescription(t.stepperIncrease(t.setLeadIn)))
        assertEquals(10, app.repo.data.value.settings.leadIn)
        tap(hasText(t.langGerman))
        // After picking German, texts are checked against the German table, including the
        // system-language choice.
        val de = txt(Lang.DE)
        compose.onNodeWithText(de.navHistory).assertExists()
        compose.onNodeWithText(de.langSystem).assertExists()
        tap(hasText(de.langEnglish))
        compose.onNodeWithText(txt(Lang.EN).navHistory).assertExists()
        // Picking English stores "en" outright, not the system choice.
        assertEquals("en", app.repo.data.value.settings.language)
    }

    @Test
    fun eachInfoPageOpensFromSettingsAndGoesBack() {
        compose.onNodeWithText(t.navSettings).performClick()
        // Each entry label is paired with a text that only its page shows.
        val pages = listOf(t.infoAbout to t.aboutTagline, t.infoHelp to t.helpBody.first().first,
            t.infoWhatsNew to CHANGELOG.first().version, t.infoPrivacy to t.privacyBody)
        pages.forEachIndexed { i, (entry, body) ->
            tap(hasText(entry))
            compose.onNodeWithText(body).assertExists()
            // The first page is left by system back, the others by the toolbar's back button; both
            // must return to settings.
            if (i == 0) compose.activity.onBackPressedDispatcher.onBackPressed()
            else compose.onNodeWithContentDescription(t.back).performClick()
            compose.onNodeWithText(t.settingsSubtitle).assertExists()
        }
    }
}
