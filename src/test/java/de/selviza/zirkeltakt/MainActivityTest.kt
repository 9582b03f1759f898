package de.selviza.zirkeltakt

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.selviza.zirkeltakt.data.Repository
import de.selviza.zirkeltakt.i18n.Lang
import de.selviza.zirkeltakt.i18n.txt
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = TestApp()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun startsOnTheSeededListAndTheBottomBarSwitchesScreens() {
        val t = txt(Lang.fromSetting("system"))
        Repository.seed().workouts.forEach { compose.onNodeWithText(it.name).assertExists() }
        compose.onNodeWithText(t.navHistory).performClick()
        compose.onNodeWithText(t.historyEmptyTitle).assertExists()
        compose.onNodeWithText(t.navSettings).performClick()
        compose.onNodeWithText(t.settingsSubtitle).assertExists()
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText(t.listSubtitle).assertExists()
    }
}
