/*
 * Exercises the screen for one captured asset. The first test saves a photo, syncs and pushes it,
 * then deletes the local file, so opening the photo must fetch its bytes back. It then asks for AI
 * processing, shares the photo and deletes it. The second test signs in with "expired" and saves a
 * card with QR links and queued AI. It expects the AI work to record an error while the card stays
 * queued. Results are checked both on screen and in the repository.
 */
package ir.torvoro.fair.ui.media

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import ir.torvoro.fair.data.Cards
import ir.torvoro.fair.graph
import ir.torvoro.fair.jpegWithText
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.mainActivityRule
import ir.torvoro.fair.ui.scrollTo
import ir.torvoro.fair.ui.tab
import ir.torvoro.fair.ui.tap
import ir.torvoro.fair.ui.driveWork
import ir.torvoro.fair.ui.until
import ir.torvoro.fair.work.AiWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J11: one captured asset, opened from its meeting; J9 a card's QR links, J32 its AI waiting. */
@RunWith(RobolectricTestRunner::class)
class AssetScreenTest {
    @get:Rule
    val rule = mainActivityRule()

    /**
     * Returns a boolean instead of asserting, so it can sit inside until conditions and be
     * negated.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aPhotoThisPhoneLostIsFetchedProcessedOnRequestSharedAndDeleted() {
        // The photo is shared through FileProvider later in this test, so the cached roots are
        // dropped before anything resolves a file.
        forgetFileProviderRoots()
        graph.signIn()
        val bytes = jpegWithText("Acme Valves\nDN50 ball valve, 12 USD, MOQ 500")
        val photo = runBlocking {
            val m = graph.repo.createMeeting()
            graph.repo.updateBooth(m.id) { it.copy(companyFa = "بازدید کارخانه") }
            val (p, file) = graph.repo.newAsset(m.eventId, m.id, "photo", "image/jpeg", "jpg")
            file.writeBytes(bytes)
            // The size is read from the file after the bytes are written, so the stored asset
            // matches what was saved.
            graph.repo.addAsset(p.copy(sizeBytes = file.length()))
            graph.sync.run { }
            graph.push.run()
            // Only the local copy is removed, after the push, leaving the photo recorded in the
            // repository with its path.
            file.delete()
            p
        }
        val file = graph.files.resolve(photo.path)

        rule.tab("جلسات")
        rule.tap(hasText("بازدید کارخانه"))
        rule.tap(hasText("عکس"))
        // Both conditions are needed: the file must be back and the fetching notice gone, so the
        // view has finished loading before the bytes are compared.
        rule.until { file.exists() && !shown("در حال آوردن فایل از سرور") }
        assertTrue(bytes.contentEquals(file.readBytes()))
        assertTrue(!shown("فایل پیدا نشد"))

        // Saved with no AI, as a shot photo is: the view offers it.
        rule.scrollTo(hasText("پردازش با هوش مصنوعی"))
        rule.tap(hasText("پردازش با هوش مصنوعی"))
        // The AI work is stepped until the asset's status reads done; the text drawn into the JPEG
        // is then looked for on screen.
        rule.driveWork("ai") { runBlocking { graph.repo.asset(photo.id) }!!.aiStatus == "done" }
        rule.scrollTo(hasText("DN50 ball valve", substring = true))

        rule.tap(hasContentDescription("اشتراک‌گذاری"))
        // The shared intent is wrapped as the chooser's EXTRA_INTENT, so it is unwrapped before
        // its type and stream are checked.
        val shared = shadowOf(rule.activity.application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/jpeg", shared.type)
        assertTrue(shared.hasExtra(Intent.EXTRA_STREAM))

        rule.tap(hasContentDescription("حذف"))
        rule.tap(hasText("حذف"))
        // Deleting marks the asset row as deleted rather than removing it from the repository.
        rule.until { runBlocking { graph.repo.asset(photo.id) }!!.deleted }
        // Back on the meeting, whose list no longer holds the photo.
        rule.until { shown("بازدید کارخانه") && rule.onAllNodesWithText("عکس").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aCardShowsItsQrLinksAndWhyItsAiWaits() {
        graph.signIn("expired")
        val card = runBlocking {
            val m = graph.repo.createMeeting()
            graph.repo.updateBooth(m.id) { it.copy(companyFa = "دیدار لیو یانگ") }
            val (c, file) = graph.repo.newAsset(m.eventId, m.id, "card", "image/jpeg", "jpg")
            file.writeBytes(jpegWithText("Liu Yang"))
            val links = listOf("https://u.wechat.com/LiuYangFS", "https://example.com/liu")
            // The links are stored as QR JSON and the AI status starts as queued, as a freshly
            // saved card would have.
            graph.repo.addAsset(c.copy(sizeBytes = file.length(), qrCodes = Cards.qrJson(links), aiStatus = "queued"))
            AiWorker.enqueue(graph.context) // as saving a card does
            c
        }
        rule.tab("جلسات")
        rule.tap(hasText("دیدار لیو یانگ"))
        rule.tap(hasText("کارت ویزیت"))
        // The two links are shown joined by a line break.
        rule.scrollTo(hasText("https://u.wechat.com/LiuYangFS\nhttps://example.com/liu"))
        // The plan has ended: the card waits, and says why.
        rule.driveWork("ai") { runBlocking { graph.repo.asset(card.id) }!!.aiError != null }
        rule.scrollTo(hasText("اشتراک این حساب تمام شده است"))
        assertEquals("queued", runBlocking { graph.repo.asset(card.id) }!!.aiStatus)
    }
}
