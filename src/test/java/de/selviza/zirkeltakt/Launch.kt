package de.selviza.zirkeltakt

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: the README's start command. Starts MainActivity under Robolectric, as a device would,
 * and prints the texts its first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val texts = SemanticsMatcher("has text") { SemanticsProperties.Text in it.config }
        println("---- ${compose.activity.title} ----")
        compose.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            println(node.config[SemanticsProperties.Text].joinToString(" "))
        }
    }
}
