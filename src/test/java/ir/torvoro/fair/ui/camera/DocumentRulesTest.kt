package ir.torvoro.fair.ui.camera

import android.graphics.Bitmap
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.work.WorkManager
import ir.torvoro.fair.graph
import ir.torvoro.fair.jpegWithText
import ir.torvoro.fair.testWork
import ir.torvoro.fair.ui.booth.pickCardImport
import ir.torvoro.fair.util.DocPages
import ir.torvoro.fair.util.QrImage
import ir.torvoro.fair.util.QrReader
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The rules documents rest on (J9, J10): pages, the PDF, QR reading, and a failed or manual import. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentRulesTest {
    private fun file(name: String, bytes: ByteArray) = File(graph.context.cacheDir, name).apply { writeBytes(bytes) }

    private fun jpeg(bitmap: Bitmap) = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    @Test
    fun pagesAreKeptOrTurnedUprightAndScaledThenWrittenOnePdfPageEachAndTheirQrCodesRead() {
        // An upright page small enough is kept byte for byte.
        val small = file("small.jpg", jpegWithText("card", 320, 200))
        val kept = DocPages.prepare(small)
        assertArrayEquals(small.readBytes(), kept.jpeg)
        assertEquals(320 to 200, kept.width to kept.height)

        // A page shot sideways is turned upright; a large one is scaled to at most 2400 px.
        val sideways = file("sideways.jpg", jpegWithText("card", 320, 200)).also {
            ExifInterface(it.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        }
        val upright = DocPages.prepare(sideways)
        assertEquals(200 to 320, upright.width to upright.height)
        val large = DocPages.prepare(file("large.jpg", jpegWithText("poster", 4000, 1000)))
        assertEquals(2400 to 600, large.width to large.height)

        // One PDF page per image; every cross-reference points at its object.
        val pdf = ByteArrayOutputStream().also { DocPages.writePdf(listOf(kept, upright, large), it) }.toByteArray()
        val text = String(pdf, Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF-1.4\n") && text.endsWith("%%EOF\n"))
        assertTrue("/Count 3 " in text)
        assertEquals(3, Regex("/Subtype /Image /Width").findAll(text).count())
        val xref = text.substringAfterLast("startxref\n").trim().removeSuffix("%%EOF").trim().toInt()
        val offsets = text.substring(xref).lines().drop(3).takeWhile { it.endsWith(" n ") }.map { it.take(10).toInt() }
        assertEquals(11, offsets.size)
        offsets.forEachIndexed { i, at -> assertTrue(text.startsWith("${i + 1} 0 obj\n", at)) }

        // QR codes on the pages, each text once; a page without one reads nothing.
        val qr = jpeg(QrImage.render("https://u.wechat.com/acme", 400))
        assertEquals(listOf("https://u.wechat.com/acme"), QrReader.read(listOf(kept.jpeg, qr, qr)))
        assertEquals(emptyList<String>(), QrReader.read(listOf(kept.jpeg)))
    }

    @Test
    fun aFailedPickLeavesNoDocumentAndWithoutAutoProcessingNoAiIsQueued() = runBlocking {
        val work = testWork()
        val fair = graph.repo.createEvent("Fair", "Tianjin", "", "")
        val booth = graph.repo.createBooth(fair.id)

        // A file that is gone, and one that is no image: a toast, no document, no staged copies left.
        pickCardImport(graph, booth.id, listOf(Uri.fromFile(File(graph.context.cacheDir, "gone.jpg"))), graph.context)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ذخیرهٔ کارت ناموفق بود: "))
        ShadowToast.reset()
        pickCardImport(graph, booth.id, listOf(Uri.fromFile(file("note.jpg", "not an image".toByteArray()))), graph.context)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ذخیرهٔ کارت ناموفق بود: "))
        assertTrue(graph.repo.assetsForBooth(booth.id).isEmpty())
        assertTrue(graph.context.cacheDir.list()!!.none { it.startsWith("pick_") })

        // Without automatic processing the card waits for the user; no AI pass is asked for.
        val before = work.getWorkInfosForUniqueWork("ai").get().size
        graph.settings.update { it.copy(autoProcess = false) }
        try {
            saveDocument(graph, booth.id, "card", listOf(file("card.jpg", jpegWithText("Acme"))))
        } finally {
            graph.settings.update { it.copy(autoProcess = true) }
        }
        assertEquals("none", graph.repo.assetsForBooth(booth.id).single().aiStatus)
        assertEquals(before, WorkManager.getInstance(graph.context).getWorkInfosForUniqueWork("ai").get().size)
    }
}
