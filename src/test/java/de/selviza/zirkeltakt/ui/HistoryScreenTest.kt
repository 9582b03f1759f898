/*
 * Checks the history screen with two entries added straight to Repository. It covers the summary,
 * newest-first order, date and duration text, the aborted chip and a clear that needs confirming.
 */
package de.selviza.zirkeltakt.ui

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.selviza.zirkeltakt.AppTest
import de.selviza.zirkeltakt.i18n.locale
import de.selviza.zirkeltakt.model.HistoryEntry
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest : AppTest() {
    @Test
    fun entriesShowNewestFirstAndClearAsksFirst() {
        app.repo.addHistory(HistoryEntry("Older", 1_700_000_000_000, 90, true))
        app.repo.addHistory(HistoryEntry("Newer", 1_750_000_000_000, 30, false))
        compose.onNodeWithText(t.navHistory).performClick()
        // Two entries whose 90 s and 30 s add up to 2:00.
        compose.onNodeWithText(t.historySummary(2, "2:00")).assertExists()
        // Compares the rows' top edges; a smaller top means drawn higher.
        val top = { name: String -> compose.onNodeWithText(name).getUnclippedBoundsInRoot().top }
        assertTrue(top("Newer") < top("Older"))
        // Dates are formatted with the current language's pattern and locale; 90 s shows as 1:30.
        compose.onNodeWithText(SimpleDateFormat(t.dateFormat, t.lang.locale()).format(Date(1_750_000_000_000))).assertExists()
        compose.onNodeWithText("1:30").assertExists()
        compose.onNodeWithText(t.chipAborted.uppercase()).assertExists()
        compose.onNodeWithText(t.clear).performClick()
        compose.onNodeWithText(t.historyClearBody).assertExists()
        // The clear button inside the dialog, not the screen's own button that opened it.
        compose.onNode(hasText(t.clear) and hasAnyAncestor(isDialog())).performClick()
        assertEquals(emptyList<HistoryEntry>(), app.repo.data.value.history)
        compose.onNodeWithText(t.historyEmptyTitle).assertExists()
    }
}
