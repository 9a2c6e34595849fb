package ir.torvoro.fair.ui.media

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.work.WorkManager
import ir.torvoro.fair.drive
import ir.torvoro.fair.graph
import ir.torvoro.fair.jpegWithText
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.mainActivityRule
import ir.torvoro.fair.ui.tab
import ir.torvoro.fair.ui.until
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J11: one captured asset, opened from its meeting. */
@RunWith(RobolectricTestRunner::class)
class AssetScreenTest {
    @get:Rule
    val rule = mainActivityRule()

    /** Scrolls the asset's page to [node], once it is there. */
    private fun scrollTo(node: androidx.compose.ui.test.SemanticsMatcher) =
        rule.until(10) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(node) }.isSuccess }

    /** Taps [node] once it is on screen. */
    private fun tap(node: androidx.compose.ui.test.SemanticsMatcher) {
        rule.until(10) { rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(node).performClick()
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aPhotoThisPhoneLostIsFetchedItsFailedAiRetriedSharedAndDeleted() {
        forgetFileProviderRoots()
        graph.signIn()
        val work = WorkManager.getInstance(graph.context)
        val bytes = jpegWithText("Acme Valves\nDN50 ball valve, 12 USD, MOQ 500")
        val photo = runBlocking {
            val m = graph.repo.createMeeting()
            graph.repo.updateBooth(m.id) { it.copy(companyFa = "بازدید کارخانه") }
            val (p, file) = graph.repo.newAsset(m.eventId, m.id, "photo", "image/jpeg", "jpg")
            file.writeBytes(bytes)
            graph.repo.addAsset(p.copy(sizeBytes = file.length()))
            graph.sync.run { }
            graph.push.run()
            graph.repo.setAi(p.id, "failed", error = "سرور پاسخ نداد")
            file.delete()
            p
        }
        val file = graph.files.resolve(photo.path)

        rule.tab("جلسات")
        tap(hasText("بازدید کارخانه"))
        tap(hasText("عکس"))
        rule.until(20) { file.exists() && !shown("در حال آوردن فایل از سرور") }
        assertTrue(bytes.contentEquals(file.readBytes()))
        assertTrue(!shown("فایل پیدا نشد"))

        scrollTo(hasText("سرور پاسخ نداد"))
        tap(hasText("تلاش دوباره"))
        rule.until(5) { work.getWorkInfosForUniqueWork("ai").get().any { !it.state.isFinished } }
        work.drive("ai")
        assertEquals("done", runBlocking { graph.repo.asset(photo.id) }!!.aiStatus)
        scrollTo(hasText("DN50 ball valve", substring = true))

        tap(hasContentDescription("اشتراک‌گذاری"))
        val shared = shadowOf(rule.activity.application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/jpeg", shared.type)
        assertTrue(shared.hasExtra(Intent.EXTRA_STREAM))

        tap(hasContentDescription("حذف"))
        tap(hasText("حذف"))
        rule.until(5) { runBlocking { graph.repo.asset(photo.id) }!!.deleted }
        // Back on the meeting, whose list no longer holds the photo.
        rule.until(5) { shown("بازدید کارخانه") && rule.onAllNodesWithText("عکس").fetchSemanticsNodes().isEmpty() }
    }
}
