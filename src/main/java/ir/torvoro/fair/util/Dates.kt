package ir.torvoro.fair.util

import ir.torvoro.fair.i18n.t
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date and duration text. Dates use the device's time zone and ASCII digits. */
object Dates {
    private fun format(pattern: String, ms: Long) = SimpleDateFormat(pattern, Locale.US).format(Date(ms))

    /** 2025-10-15 */
    fun day(ms: Long): String = format("yyyy-MM-dd", ms)

    /** 14:05 */
    fun time(ms: Long): String = format("HH:mm", ms)

    /** 2025-10-15 14:05 */
    fun dayTime(ms: Long): String = format("yyyy-MM-dd HH:mm", ms)

    /** 20251015_140502, for file names. */
    fun fileStamp(ms: Long): String = format("yyyyMMdd_HHmmss", ms)

    /** A clock-like length: 65000 → 1:05, an hour and more → 1:02:05. */
    fun duration(ms: Long): String {
        val s = ms / 1000
        return if (s >= 3600) "%d:%02d:%02d".format(Locale.US, s / 3600, s / 60 % 60, s % 60)
        else "%d:%02d".format(Locale.US, s / 60, s % 60)
    }

    /** A length in words: "1 ساعت و 5 دقیقه", "5 دقیقه", "40 ثانیه". */
    fun span(ms: Long): String {
        val min = ms / 60_000
        return when {
            min >= 60 -> t("%d ساعت و %d دقیقه", min / 60, min % 60)
            min >= 1 -> t("%d دقیقه", min)
            else -> t("%d ثانیه", ms / 1000)
        }
    }
}
