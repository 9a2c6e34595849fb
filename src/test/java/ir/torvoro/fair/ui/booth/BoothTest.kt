/*
 * Drives the booth screen end to end on a phone-height Robolectric screen with native graphics. It
 * covers details, notes, rating, status and deletion; a contact with its mobile and WeChat link; a
 * card picked from the gallery and read by the AI work; and a voice note processed into its
 * transcript. openNewBooth creates a fair and a booth through the UI and returns the one stored
 * booth. Screens run on Compose's own recomposer, and background work runs only when driveWork
 * meets its constraints and delays. Results are read back through graph.repo.
 */
package ir.torvoro.fair.ui.booth

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import ir.torvoro.fair.audio.TestMic
import ir.torvoro.fair.audio.say
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.gone
import ir.torvoro.fair.ui.home.fab
import ir.torvoro.fair.ui.reach
import ir.torvoro.fair.ui.scrollTo
import ir.torvoro.fair.ui.driveWork
import ir.torvoro.fair.ui.until
import ir.torvoro.fair.ui.media.forgetFileProviderRoots
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.ui.started
import ir.torvoro.fair.ui.startedForResult
import ir.torvoro.fair.ui.toastSays
import ir.torvoro.fair.signedOutAtStart
import ir.torvoro.fair.ui.mainActivityRule
import ir.torvoro.fair.ui.tab
import ir.torvoro.fair.util.QrReader
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Signs in, starts a new fair and opens a new booth in it, as a user does; returns the booth. */
internal fun ComposeTestRule.openNewBooth(): BoothEntity {
    graph.signIn()
    // With autoProcess on, a newly saved card is stored with aiStatus "queued", which the card
    // test checks.
    runBlocking { graph.settings.update { it.copy(autoProcess = true) } }
    tab("نمایشگاه جدید")
    fab("غرفهٔ جدید")
    seen("افراد")
    // The new fair is the current event in settings. single fails if that fair holds no booth or
    // more than one.
    val fair = runBlocking { graph.settings.current() }.currentEventId!!
    return runBlocking { graph.db.booths().forEvent(fair) }.single()
}

/** J7 booth and its voice notes, J8 contacts and WeChat, J9 cards and brochures: a booth opened from Home's "غرفهٔ جدید". */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h891dp", shadows = [TestMic::class]) // a phone's height: what is tapped is in view
class BoothTest {
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    /**
     * mainActivityRule launches MainActivity on Compose's own recomposer after the signed-out rule
     * (order 0) has run.
     */
    @get:Rule(order = 1)
    val rule = mainActivityRule()

    private fun booth(id: String) = runBlocking { graph.repo.booth(id) }!!

    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /**
     * The dialog field is scrolled into view before typing, since a long form can push it off the
     * screen.
     */
    private fun type(label: String, text: String) = inDialog(label).performScrollTo().performTextInput(text)

    @Test
    fun detailsNotesRatingAndStatusAreKeptThenTheBoothIsDeleted() {
        val b = rule.openNewBooth()
        rule.onNodeWithContentDescription("ویرایش").performClick()
        rule.seen("مشخصات غرفه")
        type("نام شرکت (فارسی)", "آکمه")
        type("سالن", "5.2")
        type("شمارهٔ غرفه", "B21")
        type("محصولات", "شیر صنعتی")
        inDialog("ذخیره").performClick()
        // The header joins the booth code 01, the hall and the booth number with middle dots.
        rule.seen("01 · سالن 5.2 · غرفه B21")
        rule.seen("شیر صنعتی")

        rule.onNodeWithText("یادداشت").performTextInput("نمونه بفرستند")
        // The note has no save key, so waiting on the stored row shows that it was written.
        rule.until { booth(b.id).notes == "نمونه بفرستند" }
        rule.onNodeWithContentDescription("4").performClick()
        rule.onNodeWithText("پیگیری").performClick()
        // The star whose content description is "4" and the follow-up key must both reach the row
        // before its fields are compared.
        rule.until { booth(b.id).let { it.rating == 4 && it.status == "follow_up" } }
        with(booth(b.id)) { assertEquals(listOf("آکمه", "5.2", "B21", "شیر صنعتی"), listOf(companyFa, hall, boothNo, products)) }

        rule.onNodeWithContentDescription("حذف").performClick()
        rule.seen("حذف غرفه؟")
        // inDialog restricts the match to the confirmation dialog's button.
        inDialog("حذف").performClick()
        rule.seen("هنوز غرفه\u200cای ثبت نشده")
        // Deletion keeps the row and sets deleted, so booth still finds it.
        assertTrue(booth(b.id).deleted)
    }

    @Test
    fun aContactIsAddedAndEditedAndWeChatFindsItOrSharesItsQr() {
        val b = rule.openNewBooth()
        rule.onNodeWithContentDescription("افزودن").performClick()
        rule.seen("شخص")
        type("نام", "Li Wei")
        type("موبایل", "+86 138 0013 8000")
        inDialog("ذخیره").performClick()
        rule.reach("+86 138 0013 8000", substring = true)

        // The chip copies the mainland mobile and opens WeChat; without WeChat it says so.
        val chip = "جستجو در WeChat با 13800138000"
        rule.reach(chip)
        rule.onNodeWithText(chip).performClick()
        rule.until { graph.context.getSystemService(ClipboardManager::class.java)!!.primaryClip != null }
        assertEquals("13800138000", graph.context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // With no app to launch, the number is still copied and the toast says so.
        assertEquals("«13800138000» کپی شد. WeChat روی این گوشی نصب نیست.", ShadowToast.getTextOfLatestToast())
        val wechat = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        // Registering a launcher activity for the package makes the next tap start it instead of
        // showing the toast.
        shadowOf(graph.context.packageManager).apply {
            addActivityIfNotPresent(wechat)
            addIntentFilterForActivity(wechat, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        rule.onNodeWithText(chip).performClick()
        assertEquals("com.tencent.mm", rule.started(rule.activity).component?.packageName)

        // Edited: a WeChat link becomes a QR, shared as an image that carries the link.
        rule.reach("Li Wei", substring = true)
        rule.onNodeWithText("Li Wei").performClick()
        rule.seen("شخص")
        type("WeChat", "https://u.wechat.com/kLiWei")
        inDialog("ذخیره").performClick()
        rule.reach("QR WeChat")
        rule.onNodeWithText("QR WeChat").performClick()
        forgetFileProviderRoots()
        inDialog("فرستادن به WeChat").performClick()
        val chooser = rule.started(rule.activity)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The PNG is written to the cache folder and shared through the app's file provider
        // authority.
        assertEquals("content://ir.torvoro.fair.files/cache/wechat-qr.png", shared.toString())
        val png = File(graph.context.cacheDir, "wechat-qr.png").readBytes()
        // Decoding the shared PNG gives back exactly the link that was typed.
        assertEquals(listOf("https://u.wechat.com/kLiWei"), QrReader.read(listOf(png)))

        val li = runBlocking { graph.repo.contacts(b.id) }.single()
        assertEquals(listOf("Li Wei", "+86 138 0013 8000", "https://u.wechat.com/kLiWei"), listOf(li.name, li.mobile, li.wechat))
    }

    @Test
    fun aCardFromTheGalleryBecomesAPdfWithItsQrReadAndIsReadByAiThenAgain() {
        val b = rule.openNewBooth()
        fun pick(image: File) {
            rule.reach("از گالری", substring = true)
            rule.onNodeWithText("از گالری", substring = true).performClick()
            // The test answers the gallery picker itself with the given file's Uri.
            val picker = rule.startedForResult(rule.activity)
            assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.action)
            shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        // An image that cannot be read says so.
        pick(File(graph.context.cacheDir, "broken.jpg").apply { writeBytes(ByteArray(64) { 7 }) })
        rule.toastSays("ذخیرهٔ کارت ناموفق بود: تصویر خوانده نشد")

        val photo = File(graph.context.cacheDir, "card.jpg").apply {
            writeBytes(cardJpeg("https://u.wechat.com/acme", "Acme Valves Co., Ltd.\nLi Wei\nMobile: +86 138 0000 1111\nBooth: 5.2B21"))
        }
        pick(photo)

        // One PDF page, its thumbnail the page itself, the WeChat QR read, the AI queued.
        rule.until { runBlocking { graph.repo.assetsForBooth(b.id) }.isNotEmpty() }
        val card = runBlocking { graph.repo.assetsForBooth(b.id) }.single()
        // The card is stored with kind "card", queued for the AI, and its QR links held as a JSON
        // array.
        assertEquals(listOf("card", "queued", "[\"https://u.wechat.com/acme\"]"), listOf(card.kind, card.aiStatus, card.qrCodes))
        // The file is read as ISO-8859-1 so that each PDF byte maps to one character; "/Count 1"
        // is a page tree count of one page.
        assertTrue("/Count 1 " in graph.files.resolve(card.path).readText(Charsets.ISO_8859_1))
        // The thumbnail holds exactly the bytes of the picked photo.
        assertArrayEquals(photo.readBytes(), graph.files.resolve(card.thumbPath!!).readBytes())
        rule.reach("QR وی\u200cچت روی کارت")

        // The AI reads the card into the booth; the card can be read again.
        rule.driveWork("ai") { runBlocking { graph.repo.contacts(b.id) }.any { it.name == "Li Wei" } }
        assertEquals("Acme Valves Co., Ltd.", booth(b.id).companyEn)
        rule.reach("Li Wei", substring = true)
        rule.reach("خواندن کارت")
        // The list goes on past the card, so the camera button at the bottom does not cover its key.
        rule.reach("یادداشت صوتی")
        rule.onNodeWithText("خواندن کارت").performClick()
        // Reading again puts the asset back to queued, and its read key then disappears.
        rule.until { runBlocking { graph.repo.asset(card.id) }!!.aiStatus == "queued" }
        rule.gone("خواندن کارت")
    }

    @Test
    fun aVoiceNoteIsRecordedListedAndProcessedIntoItsTranscript() {
        shadowOf(graph.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val b = rule.openNewBooth()
        rule.reach("یادداشت صوتی")
        rule.onNodeWithText("یادداشت صوتی").performClick()
        // The stop key appearing shows that recording began, and by then the note's asset already
        // exists.
        rule.reach("  پایان ضبط")
        val words = "Call Li Wei back about the sample price."
        val note = runBlocking { graph.repo.assetsForBooth(b.id) }.single()
        // Two seconds of the words go into the note's own file before recording stops.
        graph.files.resolve(note.path).say(words, seconds = 2.0)
        rule.onNodeWithText("  پایان ضبط").performClick()

        rule.driveWork("ai") { runBlocking { graph.repo.asset(note.id) }!!.aiStatus == "done" }
        // A processed note is matched by its label together with the content description that
        // marks it as done.
        val listed = hasText("یادداشت صوتی") and hasContentDescription("پردازش شد")
        rule.scrollTo(listed)
        rule.onNode(listed).performClick()
        rule.seen(words)
    }

    /** A photo of a card: a QR code of [link], and [text] in the JPEG's comment for the stand-in to read. */
    private fun cardJpeg(link: String, text: String): ByteArray {
        val qr = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300)
        val img = BufferedImage(600, 360, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 600) for (y in 0 until 360) {
            // The 300 × 300 QR occupies x 280 to 579 and y 30 to 329 of a 600 × 360 white image.
            // Each set cell at (x − 280, y − 30) is painted black.
            img.setRGB(x, y, if (x in 280 until 580 && y in 30 until 330 && qr[x - 280, y - 30]) 0 else 0xFFFFFF)
        }
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
        val com = text.toByteArray(Charsets.UTF_8)
        // The COM segment length is big-endian and counts the text plus its own two bytes, so 100
        // text bytes give 102, written 0x00 0x66. Text longer than 65533 bytes would not fit.
        val len = com.size + 2
        // The segment (marker FF FE) is inserted right after the two SOI bytes at the start of the
        // JPEG.
        return jpeg.copyOfRange(0, 2) + byteArrayOf(0xFF.toByte(), 0xFE.toByte(), (len shr 8).toByte(), len.toByte()) + com +
            jpeg.copyOfRange(2, jpeg.size)
    }
}
