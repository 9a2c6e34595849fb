/*
 * Drives the phrasebook reached from the translator tab. A built-in phrase found by search is
 * shown in a dialog and spoken in Chinese. Then an own phrase is translated, saved and deleted.
 * The activity rule is created here directly and wrapped by the signed-out rule at order 0.
 */
package ir.torvoro.fair.ui.phrasebook

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.chineseVoice
import ir.torvoro.fair.ui.gone
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.signedOutAtStart
import ir.torvoro.fair.ui.tab
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhrasebookTest {
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun aFoundPhraseIsShownBigAndSpokenAndAnOwnPhraseIsTranslatedSavedAndDeleted() {
        graph.signIn()
        // Captures the engine whose last spoken text is checked below.
        val engine = chineseVoice()
        rule.tab("مترجم")
        rule.onNodeWithContentDescription("جمله\u200cهای آماده").performClick()

        // Search the built-in phrases; the one found is shown big and spoken in Chinese.
        rule.onNodeWithText("جستجو").performTextInput("MOQ")
        // This phrase does not match the search, so its absence shows the list was filtered.
        rule.gone("请说慢一点。")
        rule.onNodeWithText("حداقل سفارش (MOQ) چقدر است؟").performClick()
        rule.onNode(hasText("最小起订量是多少？") and hasAnyAncestor(isDialog())).assertExists()
        // Idling inside the condition lets queued work run between checks, and up to 30 seconds
        // are allowed for the speech to reach the engine.
        rule.waitUntil(30_000) { rule.waitForIdle(); engine.lastSpokenText == "最小起订量是多少？" }
        // The first clickable node inside the dialog is tapped, leaving the dialog before the
        // search is cleared.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[0].performClick()
        // Cleared so the full list is back before the next step.
        rule.onNodeWithText("جستجو").performTextClearance()

        // An own phrase, translated fa→zh by the relay, saved, then deleted.
        rule.onNodeWithContentDescription("جمله\u0654 جدید").performClick()
        rule.onNodeWithText("فارسی").performTextInput("قیمت عمده چند است؟")
        rule.onNodeWithText("ترجمه به چینی").performClick()
        // The translation comes back as the Persian text with "[zh] " in front of it.
        rule.seen("[zh] قیمت عمده چند است؟")
        rule.onNodeWithText("ذخیره").performClick()
        rule.seen("جمله\u200cهای من")
        // The repository holds exactly that one phrase, with the translation stored as its Chinese
        // text.
        assertEquals(listOf("[zh] قیمت عمده چند است؟"), runBlocking { graph.repo.observePhrases().first().map { it.zh } })
        rule.onNodeWithContentDescription("حذف").performClick()
        rule.gone("قیمت عمده چند است؟")
        // The section heading disappears once its only phrase is deleted.
        rule.gone("جمله\u200cهای من")
    }
}
