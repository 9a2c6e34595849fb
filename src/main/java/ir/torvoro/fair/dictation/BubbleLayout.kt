package ir.torvoro.fair.dictation

import kotlin.math.roundToInt

/** the maths of where the bubble sits, kept apart from the window so it can be tested. */
object BubbleLayout {

    /**
     * The left end leaves room for margin, mini and gap. minOf keeps first at or below last on
     * narrow screens.
     */
    fun xs(left: Int, right: Int, m: BubbleMetrics): IntRange {
        val edge = right - m.margin - m.size
        return IntRange(minOf(left + m.margin + m.mini + m.gap, edge), edge)
    }

    fun ys(top: Int, bottom: Int, m: BubbleMetrics): IntRange {
        val edge = bottom - m.bottom - m.size
        return IntRange(minOf(top + m.top, edge), edge)
    }

    /** home: the bubble's top edge sits [BubbleMetrics.rest] px above the keyboard's top. */
    fun rest(imeTop: Int, m: BubbleMetrics): Int = imeTop - m.size - m.rest

    /**
     * along 0 gives xs.last and 1 gives xs.first. Out-of-range values are clamped first.
     */
    fun x(along: Float, xs: IntRange): Int = (xs.last - along.coerceIn(0f, 1f) * (xs.last - xs.first)).roundToInt()

    /**
     * A positive lift moves the bubble up from rest, clamped into ys.
     */
    fun y(lift: Int, imeTop: Int, ys: IntRange, m: BubbleMetrics): Int =
        (rest(imeTop, m) - lift).coerceIn(ys.first, ys.last)

    /** 0 = the right end of the range, 1 = the left end. */
    fun along(x: Int, xs: IntRange): Float =
        if (xs.last > xs.first) ((xs.last - x).toFloat() / (xs.last - xs.first)).coerceIn(0f, 1f) else 0f

    /**
     * This is the inverse of y: lift(y(l)) == l whenever the result stays inside ys.
     */
    fun lift(y: Int, imeTop: Int, ys: IntRange, m: BubbleMetrics): Int =
        rest(imeTop, m) - y.coerceIn(ys.first, ys.last)

    /** the glue between what is already typed and what dictation is about to add: a space,
     *  unless one is already there or either side is a newline, punctuation or CJK. */
    fun glue(before: String, text: String): String = when {
        before.isEmpty() || text.isEmpty() || before.last().isWhitespace() -> ""
        // No space before a newline or punctuation, or next to CJK on either side.
        text.first() == '\n' || text.first() in ".,،؛؟!?。，、！？；：" || before.last().cjk() || text.first().cjk() -> ""
        else -> " "
    }

    /** scripts that do not put a space between words. */
    private fun Char.cjk() = this in '\u2E80'..'\u9FFF' || this in '\uFF00'..'\uFFEF'

    /** password fields, text or numeric. */
    fun password(inputType: Int): Boolean {
        // 0xF masks the class and 0xFF0 masks the variation. Number class 2 with 0x10, or text
        // class 1 with 0x80 or 0xE0, counts as a password.
        val variation = inputType and 0xFF0
        return when (inputType and 0xF) {
            2 -> variation == 0x10
            1 -> variation == 0x80 || variation == 0xE0
            else -> false
        }
    }
}
