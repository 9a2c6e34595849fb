package ir.torvoro.fair.util

import ir.torvoro.fair.i18n.L
import ir.torvoro.fair.i18n.t
import java.text.NumberFormat

/**
 * All currency math. Rates map a currency code to its value in Toman; we
 * convert through Toman, the base unit of the rate table.
 */
object Money {

    /** Persian/Arabic-Indic digits → ASCII, so keypad input parses. */
    private val digits = mapOf(
        '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
        '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9',
        '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4',
        '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9',
    )

    /**
     * Returns null for text that isn't a number and for zero or negative amounts. "۱,۲۵۰/۵" parses
     * to 1250.5.
     */
    fun parse(text: String): Double? {
        val ascii = text.trim().map { digits[it] ?: it }.joinToString("")
        val normalized = ascii
            .replace(t("\u066c"), "")      // Arabic thousands separator
            .replace(",", "")
            .replace(" ", "")
            .replace(t("\u066b"), ".")     // Arabic decimal separator
            .replace("/", ".")
        return normalized.toDoubleOrNull()?.takeIf { it > 0.0 }
    }

    /**
     * Rates are Toman per unit. For example, 10 at a rate of 60000 gives 600000. Returns null when
     * the currency has no rate.
     */
    fun toToman(amount: Double, currency: String, rates: Map<String, Double>): Double? =
        rates[currency]?.let { amount * it }

    fun toYuan(amount: Double, currency: String, rates: Map<String, Double>): Double? {
        // CNY needs no rate. For another currency, 10 USD at USD 60000 and CNY 8000 gives 600000 /
        // 8000 = 75.
        if (currency == "CNY") return amount
        val toman = toToman(amount, currency, rates) ?: return null
        val tomanPerYuan = rates["CNY"] ?: return null
        return toman / tomanPerYuan
    }

    fun format(amount: Double): String {
        val f = NumberFormat.getNumberInstance(L.locale).apply {
            // For example, 1234.56 shows as 1,234 and 12.345 as 12.35.
            maximumFractionDigits = if (amount >= 1000) 0 else 2
        }
        return f.format(amount)
    }

    fun currencyLabel(code: String): String = when (code) {
        "USD" -> t("دلار")
        "EUR" -> t("یورو")
        "CNY" -> t("یوان")
        "IRR" -> t("ریال")
        "IRT" -> t("تومان")
        else -> code
    }

    /** "1,234 دلار" (or the local digit form) for a converted amount. */
    fun show(amount: Double, currency: String): String = "${format(amount)} ${currencyLabel(currency)}"

    /** IRT amounts read nicer in millions once large. */
    fun toman(amount: Double): String =
        if (amount >= 1_000_000) t("%s میلیون تومان", format(amount / 1_000_000))
        else show(amount, "IRT")
}
