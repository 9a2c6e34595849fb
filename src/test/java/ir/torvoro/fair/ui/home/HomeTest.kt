/*
 * Walks the fair tab from end to end. It covers the sample fairs, and the fair list where a fair
 * is added, a sample is renamed and one fair is picked. It follows a booth from creation to
 * search, then checks the settings, phrasebook and open-conversation entries on Home. Screen steps
 * are checked both on screen and in the repository or settings behind them. The signed-out rule at
 * order 0 wraps the activity rule, so it applies first.
 */
package ir.torvoro.fair.ui.home

import android.Manifest
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.back
import ir.torvoro.fair.ui.gone
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.signedOutAtStart
import ir.torvoro.fair.ui.mainActivityRule
import ir.torvoro.fair.ui.tab
import ir.torvoro.fair.ui.until
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Taps a floating action button by its label. Material's extended button hides its label from the
 * merged semantics tree, so the label is found in the unmerged one.
 */
internal fun ComposeTestRule.fab(label: String) {
    // Clicking at once could fail while the button is not yet composed. So the label must first
    // exist in the unmerged tree, the same tree the click then searches.
    until { onAllNodesWithText(label, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText(label, useUnmergedTree = true).performClick()
}

/** J5 fairs and J6 home, from the "نمایشگاه" tab. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    @get:Rule(order = 1)
    val rule = mainActivityRule()

    @After
    fun closeTheConversation() {
        // The second test starts a conversation; stopping it after every test ends it before the
        // next one begins.
        runBlocking { graph.conversations.stop() }
    }

    @Test
    fun sampleFairsAreSeededThenAFairIsAddedEditedAndPicked() {
        graph.signIn()
        rule.tab("نمایشگاه\u200cهای نمونه")
        rule.seen("نمایشگاه کشاورزی نانینگ")

        // The fair picker leads to the list of fairs.
        rule.onNodeWithContentDescription("انتخاب نمایشگاه").performClick()
        rule.tab("نمایشگاه\u200cها")
        rule.seen("نمایشگاه کشاورزی تیانجین")

        // Add a fair.
        rule.onNodeWithContentDescription("افزودن").performClick()
        rule.seen("نام")
        rule.onNodeWithText("نام").performTextInput("Canton Fair")
        rule.onNodeWithText("شهر (انگلیسی\u060c برای نام پوشه)").performTextInput("Guangzhou")
        rule.onNodeWithText("شروع (مثلاً 2026-10-23)").performTextInput("2026-10-15")
        rule.onNodeWithText("ذخیره").performClick()
        // The new fair's row shows its city and start date joined by a middle dot.
        rule.seen("Guangzhou · 2026-10-15")

        // Edit a sample fair.
        rule.onNode(hasText("ویرایش") and hasAnyAncestor(hasText("نمایشگاه کشاورزی تیانجین"))).performClick()
        rule.seen("نام")
        // Cleared first, since typing alone would append to the existing name.
        rule.onNodeWithText("نام").performTextClearance()
        rule.onNodeWithText("نام").performTextInput("Tianjin Agri Expo")
        rule.onNodeWithText("ذخیره").performClick()
        rule.seen("Tianjin Agri Expo")
        rule.gone("نمایشگاه کشاورزی تیانجین")

        // Pick the new fair: Home shows it.
        val fairs = runBlocking { graph.repo.events() }.filter { it.id != "meetings" }
        // Three names, with the old sample name absent, show the edit renamed the fair rather than
        // adding another one.
        assertEquals(setOf("نمایشگاه کشاورزی نانینگ", "Tianjin Agri Expo", "Canton Fair"), fairs.map { it.name }.toSet())
        val canton = fairs.single { it.name == "Canton Fair" }
        assertEquals(listOf("Guangzhou", "2026-10-15"), listOf(canton.city, canton.startDate))
        rule.onNodeWithText("Canton Fair").performClick()
        // The pick is checked in settings, where the current event id must turn to the new fair's
        // id before the test goes back to Home.
        rule.until { runBlocking { graph.settings.current() }.currentEventId == canton.id }
        rule.back()
        rule.seen("Canton Fair")
        rule.seen("هنوز غرفه\u200cای ثبت نشده")
    }

    @Test
    fun aBoothIsCreatedOpenedAndFoundThenSettingsPhrasebookAndTheOpenConversationOpen() {
        graph.signIn()
        rule.tab("نمایشگاه جدید")
        rule.seen("هنوز غرفه\u200cای ثبت نشده")

        // A new booth opens at once.
        rule.fab("غرفهٔ جدید")
        rule.seen("افراد")
        rule.seen("غرفهٔ بی\u200cنام")
        rule.back()

        // Another booth, named by its card; the search finds one of the two.
        val fair = runBlocking { graph.settings.current() }.currentEventId!!
        val acme = runBlocking {
            // Created and saved straight through the repository; the list then showing it proves
            // the screen follows the stored booths.
            graph.repo.createBooth(fair).also { graph.repo.saveBooth(it.copy(companyEn = "Acme Valves", products = "ball valves")) }
        }
        rule.seen("Acme Valves")
        rule.seen("غرفهٔ بی\u200cنام")
        rule.onNodeWithText("جستجو").performTextInput("valves")
        // The search term matches only the second booth's products, so the unnamed booth drops out
        // of the list.
        rule.gone("غرفهٔ بی\u200cنام")
        rule.onNodeWithText("Acme Valves").performClick()
        rule.seen("ball valves")
        // Booths get two-digit codes numbered within the fair, with the booth made from the screen
        // first.
        assertEquals(listOf("01", "02"), runBlocking { graph.db.booths().forEvent(fair) }.map { it.code })
        rule.back()

        rule.onNodeWithContentDescription("تنظیمات").performClick()
        rule.seen("تنظیمات")
        rule.back()
        rule.onNodeWithContentDescription("جمله\u200cهای آماده").performClick()
        rule.seen("جمله\u200cهای آماده")
        rule.back()

        // A conversation left open at a booth is reached from Home.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        runBlocking { graph.conversations.start(acme.id) }
        rule.tab("مکالمهٔ باز — برای ادامه بزنید")
        rule.seen("نگه دارید و صحبت کنید")
    }
}
