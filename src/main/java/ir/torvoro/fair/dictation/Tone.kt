/*
 * Lists the tones finished text can take, each pairing a stable key with a Persian label and
 * description passed through t, plus an example sentence.
 */
package ir.torvoro.fair.dictation

import ir.torvoro.fair.i18n.t

/**
 * How the finished text should sound.
 */
enum class Tone(val key: String, private val faLabel: String, private val faAbout: String, val example: String) {
    FORMAL("formal", "رسمی",
        "نوشتاری و کامل، مناسب نامه و ایمیل کاری",
        "سلام، فردا ساعت ۱۰ برای بررسی قرارداد به دفتر شما می\u200Cآیم."),
    CASUAL("casual", "معمولی",
        "همان لحن خودتان، مرتب و با نقطه\u200Cگذاری",
        "سلام، فردا ساعت ۱۰ میام دفترتون برای بررسی قرارداد."),
    VERY_CASUAL("very_casual", "خودمانی",
        "مثل پیام دوستانه، کوتاه و بی\u200Cتکلف",
        "سلام فردا ساعت ۱۰ میام دفترتون قراردادو ببینیم"),
    RAW("raw", "خام",
        "دقیقاً همان که شنیده شد، بدون ویرایش",
        "سلام اِ فردا ساعت ده میام دفترتون برای اون قرارداده که ببینیم");

    val label get() = t(faLabel)
    val about get() = t(faAbout)

    /**
     * Cycles in declaration order and wraps around: RAW is ordinal 3 of 4 entries, so (3 + 1) % 4
     * = 0 gives FORMAL.
     */
    fun next(): Tone = entries[(ordinal + 1) % entries.size]

    companion object {
        /**
         * Keys match exactly, case included; a null or unknown key finds no entry and yields null.
         */
        fun of(key: String?): Tone? = entries.find { it.key == key }
    }
}
