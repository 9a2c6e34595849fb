/*
 * Drives the dictation tab through its glossary of words and its list of snippets. Each one is
 * added in a dialog, then reopened by tapping its row so its second field can be changed, and
 * finally deleted. The screen is checked after every step. The rule at order 0 wraps the activity
 * rule, so its signed-out start is in place before the activity launches.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import ir.torvoro.fair.signedOutAtStart
import ir.torvoro.fair.ui.back
import ir.torvoro.fair.ui.gone
import ir.torvoro.fair.ui.home.fab
import ir.torvoro.fair.ui.mainActivityRule
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.ui.tab
import ir.torvoro.fair.ui.tap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J22 words and J23 snippets: their dialogs close as the lists change, on the main thread as on a phone. */
@RunWith(RobolectricTestRunner::class)
class DictationWordsTest {
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    @get:Rule(order = 1)
    val rule = mainActivityRule()

    /**
     * Passes the substring flag both to the wait and to the lookup, so a label that only partly
     * matches leads both calls to the same node.
     */
    private fun type(field: String, text: String, substring: Boolean = false) {
        rule.seen(field, substring)
        rule.onNodeWithText(field, substring).performTextInput(text)
    }

    /**
     * Replaces the whole text of the field rather than appending to it, which is what editing an
     * already filled field needs.
     */
    private fun replace(field: String, text: String) {
        rule.seen(field)
        rule.onNodeWithText(field).performTextReplacement(text)
    }

    @Test
    fun wordsAndSnippetsAreAddedEditedAndDeleted() {
        graph.signIn()
        rule.tab("دیکته")

        rule.seen("واژه\u200cنامه")
        // Scrolled to before the click, as the entry may lie below the visible part of the tab.
        rule.onNodeWithText("واژه\u200cنامه").performScrollTo().performClick()
        rule.fab("افزودن")
        type("واژه یا عبارت (همان\u200cطور که می\u200cخواهید نوشته شود)", "torvoro")
        type("جایگزین (اختیاری)", "Torvoro")
        rule.tap(hasText("ذخیره"))
        // The row shows the replacement after an arrow, so finding it proves the save reached the
        // list.
        rule.seen("← Torvoro")
        // Tapping the word's row reopens its dialog with the saved values, ready for editing.
        rule.tap(hasText("torvoro"))
        replace("جایگزین (اختیاری)", "TorVoro Co.")
        rule.tap(hasText("ذخیره"))
        rule.seen("← TorVoro Co.")
        rule.tap(hasContentDescription("حذف"))
        rule.gone("torvoro")

        rule.back()
        rule.seen("میان\u200cبرها")
        rule.onNodeWithText("میان\u200cبرها").performScrollTo().performClick()
        rule.fab("افزودن")
        type("عبارتی که می\u200cگویید", "my phone", substring = true)
        type("متنی که نوشته می\u200cشود", "+98 21 5555 0101")
        rule.tap(hasText("ذخیره"))
        rule.seen("«my phone»")
        rule.tap(hasText("«my phone»"))
        replace("متنی که نوشته می\u200cشود", "+98 21 5555 0202")
        rule.tap(hasText("ذخیره"))
        rule.seen("+98 21 5555 0202")
        rule.tap(hasContentDescription("حذف"))
        rule.gone("«my phone»")
        // Exactly one snippet row is left, and it is flagged deleted, so deleting marks the row
        // instead of removing it.
        runBlocking { assertEquals(listOf(true), graph.db.snippets().all().map { it.deleted }) }
    }
}
