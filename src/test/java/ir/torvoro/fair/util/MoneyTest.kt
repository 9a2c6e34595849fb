/*
 * These unit tests cover Money's parsing of Persian and Arabic-Indic digits and separators, round
 * trips between format and parse, currency conversion through toman rates, and toman labels
 * switching to millions for large amounts.
 */
package ir.torvoro.fair.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MoneyTest {
    /**
     * The rates are toman per unit of each currency.
     */
    private val rates = mapOf("CNY" to 8000.0, "USD" to 60000.0)

    @Test
    fun parsesPersianDigitsAndSeparators() {
        assertEquals(1250.5, Money.parse("۱,۲۵۰/۵")!!, 0.0)
        assertEquals(1250.5, Money.parse("١٬٢٥٠٫٥")!!, 0.0)
        assertEquals(32.0, Money.parse(" 32 ")!!, 0.0)
        // Zero, negative and non-numeric input all parse to null.
        assertNull(Money.parse("0"))
        assertNull(Money.parse("-5"))
        assertNull(Money.parse("تاکسی"))
    }

    @Test
    fun formattedAmountsParseBack() {
        // In these cases format rounds 1234.56 to a whole 1235 but keeps 12.345 as 12.35.
        assertEquals(1235.0, Money.parse(Money.format(1234.56))!!, 0.0)
        assertEquals(12.35, Money.parse(Money.format(12.345))!!, 0.0)
    }

    @Test
    fun convertsThroughToman() {
        // 10 USD is 600000 toman, and dividing by 8000 toman per yuan gives 75; yuan converts to
        // itself without any rate, and a currency missing from the map gives null.
        assertEquals(75.0, Money.toYuan(10.0, "USD", rates)!!, 1e-9)
        assertEquals(10.0, Money.toYuan(10.0, "CNY", emptyMap())!!, 0.0)
        assertNull(Money.toYuan(10.0, "EUR", rates))
        assertEquals(80000.0, Money.toToman(10.0, "CNY", rates)!!, 0.0)
    }

    @Test
    fun largeTomanAmountsReadInMillions() {
        assertEquals("۲٫۵ میلیون تومان", Money.toman(2_500_000.0))
        assertEquals("${Money.format(600000.0)} تومان", Money.toman(600000.0))
    }
}
