/*
 * Starts MainActivity on a screen 2400dp tall and checks that the workout list shows every seeded
 * workout's name. It then checks that the bottom bar's History and Settings entries switch
 * screens.
 */
package de.selviza.zirkeltakt

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.selviza.zirkeltakt.data.Repository
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class MainActivityTest : AppTest() {
    @Test
    fun startsOnTheSeededListAndTheBottomBarSwitchesScreens() {
        Repository.seed().workouts.forEach { compose.onNodeWithText(it.name).assertExists() }
        compose.onNodeWithText(t.navHistory).performClick()
        compose.onNodeWithText(t.historyEmptyTitle).assertExists()
        compose.onNodeWithText(t.navSettings).performClick()
        compose.onNodeWithText(t.settingsSubtitle).assertExists()
        // Back from Settings lands on the list, not on History, so switching screens through the
        // bar does not pile up back steps.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText(t.listSubtitle).assertExists()
    }
}
