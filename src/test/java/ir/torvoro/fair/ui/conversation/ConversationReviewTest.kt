/*
 * Seeds a finished conversation asset, with a recorded audio file and two translated turns, then
 * opens it from the interpreter tab. The test switches between the full-text and bilingual views,
 * asks for the AI summary and drives the "ai" work until the asset's status is "done". It then
 * checks that the key points appear and that the button asking for the summary is gone.
 */
package ir.torvoro.fair.ui.conversation

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.audio.say
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.driveWork
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J13: a saved conversation of the interpreter tab, read back and summarised on request. */
@RunWith(RobolectricTestRunner::class)
class ConversationReviewTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()


    /**
     * Unlike an assert, this returns false when nothing matches, so it can be polled inside
     * waitUntil.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aSavedConversationIsReadInItsTabsAndSummarisedOnRequest() {
        graph.signIn()
        val assetId = runBlocking {
            val (asset, file) = graph.repo.newAsset("daily", null, "conversation", "audio/aac", "aac")
            file.say("recorded conversation")
            // A finishedAt time marks the asset as a finished recording rather than one still
            // running.
            graph.repo.addAsset(asset.copy(finishedAt = System.currentTimeMillis(), durationMs = 2048, sizeBytes = file.length()))
            val now = System.currentTimeMillis()
            // The two Long arguments are seq * 1000 and 900 more, e.g. 1000 and 1900 for turn 1
            // and 2000 and 2900 for turn 2.
            fun turn(seq: Int, who: String, from: String, to: String, said: String, meant: String) = TurnEntity(
                "t$seq", asset.id, null, seq, who, seq * 1000L, seq * 1000L + 900, from, to, null,
                said, meant, "done", createdAt = now, updatedAt = now,
            )
            graph.repo.saveTurn(turn(1, "me", "fa", "zh", "ما شیر صنعتی می‌خواهیم. لطفاً کاتالوگ بفرستید.", "[zh] ما شیر صنعتی می‌خواهیم."))
            graph.repo.saveTurn(turn(2, "them", "zh", "fa", "我们有很多型号。", "[fa] 我们有很多型号。"))
            asset.id
        }

        rule.onNodeWithText("مترجم").performClick()
        rule.onNodeWithText("گفتگوهای قبلی").assertExists()
        rule.onNodeWithText("مکالمه").performClick()

        rule.onNodeWithText("متن کامل").performClick()
        rule.onNodeWithText("ما شیر صنعتی می‌خواهیم. لطفاً کاتالوگ بفرستید.").assertExists()
        rule.onNodeWithText("中文").assertExists()
        rule.onNodeWithText("دو زبانه").performClick()
        rule.onNodeWithText("[fa] 我们有很多型号。").assertExists()
        rule.onNodeWithText("我们有很多型号。").assertExists()

        rule.onNodeWithText("خلاصه").performClick()
        rule.onNodeWithText("پردازش متن کامل و خلاصه").performClick()
        // Runs the queued "ai" unique work until the repository reports the asset's AI status as
        // "done".
        rule.driveWork("ai") { runBlocking { graph.repo.asset(assetId) }!!.aiStatus == "done" }
        rule.waitUntil(30_000) { shown("نکته‌های کلیدی") }
        rule.onNodeWithText("ما شیر صنعتی می‌خواهیم.").assertExists()
        assertTrue(shown("• لطفاً کاتالوگ بفرستید."))
        // Zero nodes: once the summary exists, the request button is no longer offered.
        assertEquals(0, rule.onAllNodesWithText("پردازش متن کامل و خلاصه").fetchSemanticsNodes().size)
    }
}
