/*
 * Turns a Minutes value into a PDF file in three passes: it builds a flat list of blocks, each a
 * wrapped StaticLayout or a horizontal rule with a gap before it, then splits those blocks into
 * line ranges per page by measuring line heights between TOP and BOTTOM, and finally draws each
 * page's pieces plus a centred footer. Placed links planning to drawing by recording which lines
 * of a block land on a page and at what y. Planning must finish before drawing because every
 * footer shows the total page count.
 */
package ir.torvoro.fair.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import androidx.core.content.res.ResourcesCompat
import ir.torvoro.fair.R
import ir.torvoro.fair.data.Minutes
import ir.torvoro.fair.i18n.L
import ir.torvoro.fair.i18n.t
import java.io.File
import java.io.FileOutputStream

/**
 * Renders meeting minutes to a paginated PDF: the document is planned in
 * memory, then drawn page by page. Paints use the bundled Vazirmatn fonts,
 * falling back to the system defaults.
 */
object MinutesPdf {

    private const val PAGE_W = 595            // A4 @ 72dpi points
    private const val PAGE_H = 842
    private const val MARGIN_X = 54f
    private const val WIDTH = PAGE_W - 2 * 54  // 487 line width
    private const val TOP = 56f
    private const val BOTTOM = 778f            // leaves room for the footer

    private const val ACCENT = 0xFF00695C.toInt()

    /**
     * A null layout marks a horizontal rule; before is the gap added above the block unless it
     * opens a page.
     */
    private class Block(val layout: StaticLayout?, val before: Float,
                        val rule: Boolean = false, val keepWithNext: Boolean = false)
    /**
     * Lines from (inclusive) to until (exclusive) of block.layout go on one page, with line from's
     * top placed at y; rules use 0 and 0.
     */
    private class Placed(val block: Block, val from: Int, val until: Int, val y: Float)

    fun write(context: Context, minutes: Minutes, out: File): File {
        // If a bundled font cannot be loaded, the system default or default bold face is used.
        val regular = ResourcesCompat.getFont(context, R.font.vazirmatn_regular) ?: Typeface.DEFAULT
        val bold = ResourcesCompat.getFont(context, R.font.vazirmatn_bold) ?: Typeface.DEFAULT_BOLD
        fun paint(tf: Typeface, size: Float, color: Int) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = tf; textSize = size; this.color = color
        }
        val pHeading = paint(bold, 20f, ACCENT)
        val pTitle = paint(bold, 15f, 0xFF1A1A1A.toInt())
        val pMeta = paint(regular, 10.5f, 0xFF4A4A4A.toInt())
        val pSection = paint(bold, 12.5f, ACCENT)
        val pBody = paint(regular, 11f, 0xFF222222.toInt())
        val pSmall = paint(regular, 8.5f, 0xFF8A8A8A.toInt()) // footer text
        // First-strong heuristics take direction from the text's first strong character and fall
        // back to the UI direction only when there is none.
        val dir = if (L.rtl) TextDirectionHeuristics.FIRSTSTRONG_RTL
                  else TextDirectionHeuristics.FIRSTSTRONG_LTR

        // ── Build the block list ──
        val blocks = mutableListOf<Block>()
        // Text is wrapped to WIDTH; padding is off so line tops and bottoms match the heights the
        // page planner adds up.
        fun tl(text: String, tp: TextPaint, spacing: Float = 1.3f, align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL): StaticLayout {
            return StaticLayout.Builder.obtain(text, 0, text.length, tp, WIDTH)
                .setAlignment(align).setTextDirection(dir)
                .setLineSpacing(0f, spacing).setIncludePad(false).build()
        }
        blocks.add(Block(tl(minutes.heading, pHeading), 0f))
        blocks.add(Block(tl(minutes.title, pTitle), 6f))
        // The first meta line sits 10 below the title, the rest 2 apart.
        minutes.meta.forEachIndexed { i, kv ->
            blocks.add(Block(tl("${kv.first}: ${kv.second}", pMeta, spacing = 1.2f), if (i == 0) 10f else 2f))
        }
        blocks.add(Block(null, 12f, rule = true))
        for (section in minutes.sections) {
            // keepWithNext keeps "section title + the first lines of what follows" on one page
            blocks.add(Block(tl(section.title, pSection), 16f, keepWithNext = true))
            if (section.text.isNotBlank()) {
                // Blank lines split the text into paragraphs, each its own block so a page can
                // break between them.
                section.text.trim().split(Regex("\n\\s*\n")).forEachIndexed { i, p ->
                    blocks.add(Block(tl(p.trim(), pBody), if (i == 0) 5f else 7f))
                }
            }
            for ((i, item) in section.items.withIndex()) {
                val prefix = if (section.numbered) "${i + 1}. " else "• "
                // The first item gets the 5 gap only when no body text sits between it and the
                // section title.
                blocks.add(Block(tl(prefix + item.trim(), pBody), if (i == 0 && section.text.isBlank()) 5f else 3f))
            }
        }

        // ── Plan pages in memory ───────────────────────────────────────────────
        val pages = mutableListOf<MutableList<Placed>>(mutableListOf())
        var y = TOP
        fun newPage() { pages.add(mutableListOf()); y = TOP }

        for ((bi, b) in blocks.withIndex()) {
            // The gap is dropped on an empty page; otherwise y 700 with before 16 gives top0 716.
            val top0 = if (pages.last().isEmpty()) y else y + b.before
            if (b.layout == null) { // horizontal rule
                if (top0 + 1f > BOTTOM) { newPage() } else y = top0
                pages.last().add(Placed(b, 0, 0, y)); y += 1f; continue
            }
            val lay = b.layout
            // keepWithNext: if this block together with the next block's first
            // lines would not fit, start a fresh page so they stay together.
            val next = blocks.getOrNull(bi + 1)
            var need = lay.height.toFloat()
            if (b.keepWithNext && next != null && next.layout != null) {
                val first = next.layout
                // Adds the next block's height through its second line, or its only line, plus its
                // gap: a 20-high title, a first two lines ending at 30 and a gap of 5 need 55.
                need += first.getLineBottom(minOf(1, first.lineCount - 1)) + next.before
            }
            // A break is forced only on a page that already has content, so an oversized pair
            // cannot loop over empty pages.
            if (b.keepWithNext && top0 + need > BOTTOM && pages.last().isNotEmpty()) {
                newPage(); y = TOP
            } else y = top0
            var line = 0
            while (line < lay.lineCount) {
                val base = lay.getLineTop(line)
                var e = line
                // Offsets are taken from the start line's top, so e stops at the first line whose
                // bottom would pass BOTTOM.
                while (e < lay.lineCount && y + (lay.getLineBottom(e) - base) <= BOTTOM) e++
                if (e == line) {
                    // Nothing fits here, so the same line is retried at TOP of a fresh page.
                    if (pages.last().isNotEmpty()) { newPage(); continue }
                    e = line + 1 // a single oversized line gets its own page
                }
                pages.last().add(Placed(b, line, e, y))
                y += (lay.getLineBottom(e - 1) - base).toFloat()
                // The rest of the block continues on a new page.
                if (e < lay.lineCount) newPage()
                line = e
            }
        }
        // Pages left empty are dropped so the page count in the footer matches the drawn pages.
        val planned = pages.filter { it.isNotEmpty() }

        // ── Draw ───────────────────────────────────────────────────────────────
        val doc = PdfDocument()
        try {
            for (pi in planned.indices) {
                // Page numbers start at 1.
                val pageInfo = PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pi + 1).create()
                val page = doc.startPage(pageInfo)
                val c = page.canvas
                for (p in planned[pi]) draw(c, p)
                // The footer is laid out per page because it carries the page number and the page
                // count.
                val footer = tl(t("%s · صفحه\u0654 %s از %s", minutes.footer, pi + 1, planned.size), pSmall, 1f, Layout.Alignment.ALIGN_CENTER)
                foot(c, footer)
                doc.finishPage(page)
            }
            // Parent folders are created first, since FileOutputStream fails when they are
            // missing.
            out.parentFile?.mkdirs()
            FileOutputStream(out).use { doc.writeTo(it) }
        } finally { doc.close() }
        return out
    }

    private fun draw(c: Canvas, p: Placed) {
        val b = p.block
        if (b.layout == null) {
            val paint = Paint().apply { color = 0xFFBDBDBD.toInt() }
            c.drawRect(MARGIN_X, p.y, PAGE_W - MARGIN_X, p.y + 0.8f, paint); return
        }
        val lay = b.layout
        // Translating by p.y minus line from's top puts that line at p.y; with from 3 at top 45
        // and p.y 56, the shift is 11.
        val topInside = lay.getLineTop(p.from).toFloat()
        val botInside = lay.getLineBottom(p.until - 1).toFloat()
        val save = c.save()
        c.translate(MARGIN_X, p.y - topInside)
        // The clip hides the block's lines that belong to other pages.
        c.clipRect(0f, topInside, WIDTH.toFloat(), botInside)
        lay.draw(c)
        c.restoreToCount(save)
    }

    private fun foot(c: Canvas, l: StaticLayout) {
        val rule = Paint().apply { color = 0xFFE0E0E0.toInt() }
        // The footer rule and text sit at fixed positions below BOTTOM, in the space the planner
        // leaves free.
        c.drawRect(MARGIN_X, 796f, PAGE_W - MARGIN_X, 796.6f, rule)
        val save = c.save(); c.translate(MARGIN_X, 804f); l.draw(c); c.restoreToCount(save)
    }
}
