/*
 * Drives the expenses tab of MainActivity under Robolectric through a Compose test rule, and
 * checks both the screen and what the repository stores. The signed-out rule (order 0) wraps the
 * activity rule (order 1), so each test signs in on an activity that is already running. The first
 * test writes two items, adds a yuan rate, edits one item, deletes the other, then reads the CSV
 * back out of the share chooser. The second saves one amount twice under a Russian UI. The third
 * records a spoken expense through the TestMic shadow. The helpers reach, gone and until all wait
 * by polling.
 */
package ir.torvoro.fair.expense

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import ir.torvoro.fair.audio.TestMic
import ir.torvoro.fair.audio.say
import ir.torvoro.fair.ui.recordingIn
import java.io.File
import ir.torvoro.fair.data.db.ExpenseEntity
import ir.torvoro.fair.i18n.L
import ir.torvoro.fair.ui.gone
import ir.torvoro.fair.ui.until
import ir.torvoro.fair.ui.reach
import ir.torvoro.fair.signedOutAtStart
import ir.torvoro.fair.ui.tab
import ir.torvoro.fair.util.Money
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * TestMic is installed as a Robolectric shadow for every test in the class; the spoken-expense
 * test relies on it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestMic::class])
class ExpensesTest {
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openExpenses() {
        graph.signIn()
        // Blanking both rates keeps a rate left in settings by an earlier test out of the toman
        // totals, which the first test checks only after typing its own rate.
        runBlocking { graph.settings.update { it.copy(cnyRate = "", usdRate = "") } }
        rule.tab("هزینه\u200cها")
    }

    @Test
    fun aWrittenExpenseBecomesItemsWithTotalsThenIsEditedDeletedAndSharedAsCsv() {
        openExpenses()
        rule.onNodeWithContentDescription("نوشتن هزینه").performClick()
        // The field is matched as the only kind of editable node inside the dialog. The typed line
        // holds two amounts, 85 and 32, which the checks below expect summed: 85 + 32 = 117 yuan.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("ناهار ۸۵ یوان با وی‌چت، تاکسی ۳۲")
        rule.onNodeWithText("ثبت").performClick()
        rule.reach("ناهار")
        rule.reach("تاکسی")
        rule.reach(Money.show(117.0, "CNY"))

        // A yuan rate adds the totals in toman.
        rule.onNodeWithContentDescription("نرخ ارز").performClick()
        // With a rate of 5000 the total becomes 117 × 5000 = 585000 toman.
        rule.onNode(hasText(Money.currencyLabel("CNY")) and hasSetTextAction()).performTextInput("5000")
        rule.onNodeWithText("ذخیره").performClick()
        rule.reach(Money.toman(117.0 * 5000))

        // Edit the taxi fare, then delete lunch.
        rule.reach("تاکسی")
        rule.onNodeWithText("تاکسی").performClick()
        // The amount is replaced rather than appended to, so it converts as 40 × 5000 = 200000.
        rule.onNode(hasText("مبلغ") and hasSetTextAction()).performTextReplacement("40")
        rule.onNodeWithText("ذخیره").performClick()
        rule.reach(Money.toman(40.0 * 5000))
        rule.reach("ناهار")
        rule.onNodeWithText("ناهار").performClick()
        rule.onNodeWithText("حذف").performClick()
        rule.gone("ناهار")

        // The list goes out as CSV through the share sheet.
        rule.onNodeWithContentDescription("فرستادن فهرست هزینه\u200cها (Excel)").performClick()
        // Each poll idles Compose and only peeks at the queue, so the chooser intent is still
        // there for nextStartedActivity on the next line.
        rule.waitUntil(30_000) { rule.waitForIdle(); shadowOf(rule.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val csv = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)
            .let { graph.context.contentResolver.openInputStream(it)!!.reader().readText() }
        // The U+FEFF byte order mark is stripped and rows are split on CRLF. Exactly two pieces,
        // the header and the taxi row, also means the file has no trailing line break, since one
        // would add an empty third piece.
        val lines = csv.removePrefix("\uFEFF").split("\r\n")
        assertEquals(2, lines.size)
        assertTrue(lines[0], lines[0].startsWith("\"تاریخ\""))
        assertTrue(lines[1], lines[1].contains("\"تاکسی\",\"40\",\"CNY\",\"40\",\"200000\""))
        assertFalse(csv.contains("\"ناهار\""))
    }

    @Test
    fun anEditedAmountIsKeptExactlyInAnotherUiLanguage() {
        graph.signIn()
        // From here on, labels such as the tab, the amount field and the save key are matched in
        // Russian.
        L.set(graph.context, "ru")
        val now = System.currentTimeMillis()
        // All three timestamps are set to the same instant, so any later save must raise updatedAt
        // above it.
        runBlocking { graph.repo.saveExpense(ExpenseEntity("hotel", 1680.5, note = "hotel", spentAt = now, createdAt = now, updatedAt = now)) }
        fun stored() = runBlocking { graph.repo.expense("hotel") }!!
        rule.tab("Расходы")
        // Saved unchanged, then with a new amount.
        for ((typed, amount) in listOf(null to 1680.5, "2500.25" to 2500.25)) {
            val before = stored().updatedAt
            rule.reach("hotel")
            rule.onNodeWithText("hotel").performClick()
            typed?.let { rule.onNode(hasText("Сумма") and hasSetTextAction()).performTextReplacement(it) }
            rule.onNodeWithText("Сохранить").performClick()
            // Waiting for updatedAt to rise proves the save reached the repository before the
            // amount is read.
            rule.until { stored().updatedAt > before }
            assertEquals(amount, stored().amount, 0.0)
        }
    }

    @Test
    fun aSpokenExpenseIsRecordedAndRead() {
        shadowOf(graph.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openExpenses()
        // The wide microphone bar lies beside the write key: a tap starts recording, the next one stops it.
        val beside = rule.onNodeWithContentDescription("نوشتن هزینه")
        beside.performTouchInput { click(Offset(-width.toFloat(), center.y)) }
        // recordingIn returns the newest file in the expenses folder, so its appearance shows that
        // the first tap started a recording.
        rule.waitUntil(30_000) { recordingIn(File(graph.files.root, "expenses")) != null }
        recordingIn(File(graph.files.root, "expenses"))!!.say("taxi to the fair 45 yuan cash", seconds = 1.5)
        beside.performTouchInput { click(Offset(-width.toFloat(), center.y)) }
        rule.reach("taxi to the fair")
        rule.reach(Money.show(45.0, "CNY"))
    }
}
