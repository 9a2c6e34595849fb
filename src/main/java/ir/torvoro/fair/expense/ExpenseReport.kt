package ir.torvoro.fair.expense

import ir.torvoro.fair.data.db.ExpenseEntity
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.util.Dates
import ir.torvoro.fair.util.Money
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * خلاصهٔ هزینه‌ها و خروجی CSV. تبدیل مبلغ از [Money] می‌آید.
 */
object ExpenseReport {

    /** مجموع به یوان و در صورت بودن نرخ، معادل تومانی بر حسب همان یوان. */
    data class Sum(
        val yuan: Double = 0.0,
        val toman: Double? = null,
        /** ارزهایی که تبدیلشان به یوان ممکن نبوده. */
        val rest: Map<String, Double> = emptyMap(),
    )

    val payments = listOf("cash", "card", "wechat", "alipay")

    fun categoryLabel(category: String): String = when (category) {
        "food" -> t("غذا")
        "lodging" -> t("اقامت")
        "transport" -> t("رفت‌وآمد شهری")
        "travel" -> t("سفر بین‌شهری")
        "comms" -> t("ارتباطات")
        "shopping" -> t("خرید شخصی")
        "gifts" -> t("هدیه و پذیرایی")
        "health" -> t("دارو و درمان")
        "fair" -> t("نمایشگاه")
        "samples" -> t("نمونه و کالا")
        else -> t("سایر")
    }

    /**
     * An unknown payment gives an empty cell.
     */
    fun paymentLabel(payment: String): String = when (payment) {
        "cash" -> t("نقد")
        "card" -> t("کارت")
        "wechat" -> "WeChat Pay"
        "alipay" -> "Alipay"
        else -> ""
    }

    /** جمع هزینه‌ها؛ ارزی که نرخش نباشد جدا گذاشته می‌شود. */
    fun sum(expenses: List<ExpenseEntity>, rates: Map<String, Double>): Sum {
        var yuan = 0.0
        val rest = linkedMapOf<String, Double>()
        for (e in expenses) {
            val y = Money.toYuan(e.amount, e.currency, rates)
            if (y != null) {
                yuan += y
            } else {
                // Amounts without a rate stay in their own currency, summed per currency in
                // first-seen order.
                rest[e.currency] = (rest[e.currency] ?: 0.0) + e.amount
            }
        }
        // Toman comes from the yuan total via the CNY rate, so amounts left in rest are excluded.
        // For example, 100 yuan at a CNY rate of 5000 gives 500000.
        return Sum(yuan = yuan, toman = rates["CNY"]?.let { yuan * it }, rest = rest)
    }

    /** سهم هر دسته از جمع، بزرگ‌ترها اول. */
    fun byCategory(
        expenses: List<ExpenseEntity>,
        rates: Map<String, Double>,
    ): List<Pair<String, Double>> = expenses
        .groupBy { it.category }
        // هر هزینه با ارزش خودش به یوان. ارزی که نرخ ندارد در این جمع ساقط می‌شود.
        .map { (category, items) ->
            category to items.sumOf { Money.toYuan(it.amount, it.currency, rates) ?: 0.0 }
        }
        .filter { it.second > 0.0 }
        .sortedByDescending { it.second }

    /** روزِ تقویمیِ یک لحظه در منطقهٔ زمانی داده‌شده (پیش‌فرض: منطقهٔ زمانی گوشی). */
    fun dayOf(at: Long, zone: ZoneId = ZoneId.systemDefault()): LocalDate =
        Instant.ofEpochMilli(at).atZone(zone).toLocalDate()

    /** لحظهٔ [days] روز پیش از [at]. */
    fun daysBefore(at: Long, days: Int, zone: ZoneId = ZoneId.systemDefault()): Long =
        Instant.ofEpochMilli(at).atZone(zone).minusDays(days.toLong()).toInstant().toEpochMilli()

    /**
     * Every cell is quoted with inner quotes doubled, and newlines become spaces so each record
     * stays on one line.
     */
    private fun csvCell(value: String): String =
        "\"" + value.replace("\"", "\"\"").replace("\n", " ") + "\""

    /**
     * BigDecimal of the double as it prints (2.675, not the binary 2.67499…), then HALF_UP at the
     * given scale; stripTrailingZeros drops ".00", and toPlainString keeps it out of exponent form
     * (100.0 at scale 0 gives "100", not "1E+2"). A null value gives an empty cell.
     */
    private fun csvNum(value: Double?, scale: Int): String =
        value?.let { BigDecimal.valueOf(it) }?.setScale(scale, RoundingMode.HALF_UP)
            ?.stripTrailingZeros()?.toPlainString() ?: ""

    /**
     * CSV ویرگول‌جدا با سرفصل فارسی؛ مبلغ هم در ارز اصلی و هم به یوان و (در صورت
     * بودن نرخ) تومان. در ابتدای خروجی BOM گذاشته می‌شود.
     */
    fun csv(
        expenses: List<ExpenseEntity>,
        rates: Map<String, Double>,
        eventNames: Map<String, String>,
    ): String {
        val header = listOf(
            t("تاریخ"), t("ساعت"), t("میلادی"), t("دسته"), t("شرح"),
            t("مبلغ"), t("ارز"), t("به یوان"), t("به تومان"),
            t("پرداخت"), t("نمایشگاه"), t("گفته‌شده"),
        )
        // Only done, non-deleted expenses are exported, oldest first; sum and byCategory do not
        // filter this way.
        val rows = expenses
            .filter { it.status == "done" && !it.deleted }
            .sortedBy { it.spentAt }
            .map { e ->
                listOf(
                    Dates.day(e.spentAt),
                    Dates.time(e.spentAt),
                    dayOf(e.spentAt).toString(),
                    categoryLabel(e.category),
                    e.note,
                    csvNum(e.amount, 2),
                    e.currency,
                    csvNum(Money.toYuan(e.amount, e.currency, rates), 2),
                    csvNum(Money.toToman(e.amount, e.currency, rates), 0),
                    paymentLabel(e.payment),
                    e.eventId?.let { eventNames[it] } ?: "",
                    e.transcript,
                )
            }
        // Rows are separated by CRLF.
        val body = (listOf(header) + rows).joinToString("\r\n") { cells ->
            cells.joinToString(",") { csvCell(it) }
        }
        // The BOM lets spreadsheet programs read the Persian text as UTF-8.
        return "\uFEFF$body"
    }
}
