package ir.torvoro.fair.dictation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.widget.TextView
import kotlin.math.sin

/** A key face. At REST it draws its text only. Otherwise it animates:
 *   · RECORDING bars whose height follows [level];
 *   · WRITING   a spinning arc with three pulsing dots.
 *
 *  [level] is only read on draw; setting it does not invalidate. Nothing is
 *  redrawn per frame in REST. */
class KeyFace(context: Context) : TextView(context) {
    enum class Mode { REST, RECORDING, WRITING }

    var level = 0f
    var mode: Mode = Mode.REST
        set(value) {
            // Setting the same mode again keeps the animation phase and skips the redraw.
            if (field == value) return
            field = value
            // Restarts the animation phase at zero for the new mode.
            since = SystemClock.uptimeMillis()
            invalidate()
        }
    private var shown = 0f
    private var since = 0L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE; style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND
    }
    private val bar = RectF()

    private companion object {
        /** number of bars drawn while recording */
        const val BARS = 5
    }

    override fun onDraw(canvas: Canvas) {
        // Animated modes skip super, so the text is not drawn.
        if (mode == Mode.REST) { super.onDraw(canvas); return }
        // Eases a quarter of the gap per frame: with level 1 from 0, shown goes 0.25, then 0.4375.
        shown += (level.coerceIn(0f, 1f) - shown) * 0.25f
        val now = (SystemClock.uptimeMillis() - since) / 1000f

        if (mode == Mode.WRITING) {
            // a spinning arc whose sweep breathes between 70° and 270°
            val stroke = width * 0.075f
            ring.strokeWidth = stroke
            val inset = stroke * 1.6f
            bar.set(inset, inset, width - inset, height - inset)
            // sin spans -1..1, so sweep runs 70..270.
            val sweep = 70f + (sin(now * 2.4f) + 1f) * 100f
            // The start angle turns once per second.
            canvas.drawArc(bar, now * 360f % 360f, sweep, false, ring)
            // …and three dots pulsing in turn
            val dot = width * 0.055f
            for (i in 0..2) {
                val w = (sin(now * 6f - i * 1.1f) + 1f) / 2f
                // Alpha runs 90..255 as w goes 0..1.
                paint.alpha = (90 + 165 * w).toInt()
                canvas.drawCircle(width / 2f + (i - 1) * dot * 3.2f,
                    height / 2f - dot * 1.2f * w + dot * 0.6f, dot * (0.8f + w * 0.35f), paint)
            }
            // Restored because the bars share this paint.
            paint.alpha = 255
            postInvalidateOnAnimation(); return
        }
        // This shadows the RectF field, which is reached as this.bar below.
        val bar = width * 0.085f
        val gap = bar * 0.75f
        // Centers the row: width 100 gives bar 8.5, gap 6.375, row 68, start 16.
        val start = (width - (BARS * bar + (BARS - 1) * gap)) / 2f
        val maxH = height * 0.46f
        for (i in 0 until BARS) {
            val wave = kotlin.math.abs(sin(now * (5.5f + i * 1.3f) + i * 1.7f))
            val floor = 0.3f                                   // bars never drop below this share
            // Height runs from bar to maxH; wave scales it by 0.35..1.
            val h = (bar + (maxH - bar) * (floor + (1f - floor) * shown) * (0.35f + 0.65f * wave))
            val x = start + i * (bar + gap)
            this.bar.set(x, (height - h) / 2f, x + bar, (height + h) / 2f)
            canvas.drawRoundRect(this.bar, bar / 2f, bar / 2f, paint)
        }
        // Only non-REST frames request another frame, so REST stops the loop.
        postInvalidateOnAnimation()
    }
}
