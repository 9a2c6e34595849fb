/*
 * Seeds one finished conversation and one read sign, each with an AI result encoded by AiJson. The
 * test opens the "مترجم" tab and checks both lists, including the conversation's summary line. It
 * then opens each entry: the conversation on its review screen, and the sign with its reading.
 */
package ir.torvoro.fair.ui.daily

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.data.AiJson
import ir.torvoro.fair.data.ConversationResult
import ir.torvoro.fair.data.ReadItem
import ir.torvoro.fair.data.ReadResult
import ir.torvoro.fair.graph
import ir.torvoro.fair.jpegWithText
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.signedOutAtStart
import ir.torvoro.fair.ui.tab
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tall window gives the screen room to lay out both lists.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class DailyTest {
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun theInterpreterTabListsEarlierConversationsAndTranslatedSignsAndOpensThem() {
        graph.signIn()
        runBlocking {
            val (talk, _) = graph.repo.newAsset("daily", null, "conversation", "audio/aac", "aac")
            // finishedAt equal to createdAt is enough to make the conversation count as finished.
            graph.repo.addAsset(talk.copy(
                caption = "تاکسی تا هتل", finishedAt = talk.createdAt, aiStatus = "done",
                aiResult = AiJson.encodeToString(ConversationResult.serializer(), ConversationResult(summaryFa = "راننده کرایه را ۴۵ یوان گفت.")),
            ))
            val (sign, photo) = graph.repo.newAsset("daily", null, "sign", "image/jpeg", "jpg")
            photo.writeBytes(jpegWithText("出口"))
            graph.repo.addAsset(sign.copy(
                aiStatus = "done",
                aiResult = AiJson.encodeToString(ReadResult.serializer(), ReadResult("[fa] 出口", listOf(ReadItem("出口", "[fa] 出口", listOf(100, 100, 890, 900))))),
            ))
        }
        rule.tab("مترجم")
        rule.seen("نوشته\u200cهای ترجمه\u200cشده")
        rule.seen("گفتگوهای قبلی")
        rule.seen("راننده کرایه را ۴۵ یوان گفت.")

        // An earlier conversation opens for review.
        rule.onNodeWithText("تاکسی تا هتل").performClick()
        rule.seen("مکالمه")
        // Back is dispatched on the UI thread to return to the tab before the sign is opened.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

        // A translated sign opens with its reading.
        rule.onNodeWithText("[fa] 出口").performClick()
        rule.seen("ترجمه\u0654 نوشته")
        rule.seen("出口")
    }
}
