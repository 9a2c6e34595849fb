/*
 * Tests expense totals and the CSV export as pure functions over entities, then the text path that
 * sends a spoken expense and leaves a row. expense() builds an ExpenseEntity whose createdAt and
 * updatedAt equal spentAt. The second test adds text through graph.expenses and polls the
 * repository until the row settles, under three conditions: no credit, a normal session, and no
 * server.
 */
package ir.torvoro.fair.expense

import ir.torvoro.fair.data.db.ExpenseEntity
import ir.torvoro.fair.data.db.ExpenseStatus
import ir.torvoro.fair.data.settings.ServerConfig
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpenseRulesTest {
    private fun expense(
        id: String, amount: Double, currency: String, category: String = "food", spentAt: Long = 1_760_000_000_000,
        status: String = ExpenseStatus.DONE, deleted: Boolean = false, note: String = "", payment: String = "",
    ) = ExpenseEntity(
        id = id, amount = amount, currency = currency, category = category, spentAt = spentAt, status = status,
        deleted = deleted, note = note, payment = payment, createdAt = spentAt, updatedAt = spentAt,
    )

    @Test
    fun totalsConvertThroughTheRatesAndTheCsvHoldsOnlyLoggedExpenses() {
        // Rates are per unit, and yuan totals divide by the CNY rate, so 10 USD is 10 × 60000 /
        // 8000 = 75 yuan.
        val rates = mapOf("CNY" to 8000.0, "USD" to 60000.0)
        val list = listOf(
            expense("a", 100.0, "CNY", "food", note = "dumplings \"large\"\nto go", payment = "wechat"),
            expense("b", 10.0, "USD", "transport", spentAt = 1_759_000_000_000),
            expense("c", 5.0, "EUR", "gifts"),
            expense("d", 7.0, "CNY", "food", status = ExpenseStatus.PENDING),
            expense("e", 9.0, "CNY", "food", deleted = true),
        )
        // What has no rate stays apart in its own currency; toman comes from the yuan total.
        val sum = ExpenseReport.sum(list.take(3), rates)
        // 100 CNY plus 75 from the USD; EUR has no rate and is left out.
        assertEquals(175.0, sum.yuan, 1e-9)
        // Toman is the yuan total times the CNY rate: 175 × 8000 = 1,400,000.
        assertEquals(175.0 * 8000, sum.toman!!, 1e-6)
        assertEquals(mapOf("EUR" to 5.0), sum.rest)
        assertEquals(listOf("food" to 100.0, "transport" to 75.0), ExpenseReport.byCategory(list.take(3), rates))

        // Pending d and deleted e are left out, which gives a header and three rows.
        val csv = ExpenseReport.csv(list, rates, emptyMap())
        assertTrue(csv.startsWith("\uFEFF"))
        val rows = csv.removePrefix("\uFEFF").split("\r\n")
        // Header, then done and live expenses oldest first; quotes doubled, line breaks flattened.
        assertEquals(4, rows.size)
        // b is the oldest, so it comes first: 10 USD, 75 yuan, and 10 × 60000 = 600000 toman.
        assertTrue(rows[1], rows[1].contains("\"10\",\"USD\",\"75\",\"600000\""))
        // The payment key is written as its label.
        assertTrue(rows[2], rows[2].contains("\"dumplings \"\"large\"\" to go\",\"100\",\"CNY\",\"100\",\"800000\",\"WeChat Pay\""))
        // With no rate, the yuan and toman cells are empty.
        assertTrue(rows[3], rows[3].contains("\"5\",\"EUR\",\"\",\"\""))
    }

    @Test
    fun anExpenseWithoutCreditAmountOrServerIsKeptWithItsReason() = runBlocking {
        suspend fun logged(text: String): ExpenseEntity {
            graph.expenses.addText(text)
            return withTimeout(20_000) {
                var row: ExpenseEntity?
                do {
                    delay(100)
                    // Matches the row by its transcript and skips any row still in the sending
                    // set.
                    row = graph.repo.expenses().firstOrNull { it.transcript == text && it.id !in graph.expenses.sending.value }
                } while (row == null || (row.status == ExpenseStatus.PENDING && row.error == null))
                row
            }
        }
        // No credit: kept waiting with the relay's reason, to be sent again later.
        graph.signIn("broke")
        val unpaid = logged("آب ۵ یوان")
        assertEquals(ExpenseStatus.PENDING, unpaid.status)
        assertNotNull(unpaid.error)

        graph.signIn()
        // No amount in what was said: failed, with what was heard kept.
        val vague = logged("taxi to the fair")
        assertEquals(ExpenseStatus.FAILED, vague.status)
        assertEquals("مبلغی در آن پیدا نشد", vague.error)
        // "Yesterday" moves the expense a day back.
        val hotel = logged("دیروز هتل ۳۸۰ با کارت")
        assertEquals(ExpenseStatus.DONE, hotel.status)
        assertEquals(listOf("lodging", "card"), listOf(hotel.category, hotel.payment))
        // spentAt is one day before createdAt.
        assertEquals(ExpenseReport.daysBefore(hotel.createdAt, 1), hotel.spentAt)

        // No server: kept waiting for the worker to send it.
        graph.settings.update { it.copy(primary = ServerConfig("http://127.0.0.1:9")) }
        val offline = logged("قهوه ۳۰ یوان")
        assertEquals(ExpenseStatus.PENDING, offline.status)
        assertNotNull(offline.error)
    }
}
